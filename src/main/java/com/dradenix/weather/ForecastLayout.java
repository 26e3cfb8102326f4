/*
 * Container of screen geometry for one page layout: text boxes, icon targets and bounds that the
 * drawing and touch code read. The constructor allocates every slot, so callers can fill values
 * without null checks: nine columns, each with bounds, icon bounds and a style set, five entries
 * in each per-day and popup array, and three setting targets. hitTestColumn maps a touch point to
 * one of the nine columns.
 */
package com.dradenix.weather;

final class ForecastLayout
{
	public ViewStyleSet[] columns = null;
	public TextParams cityTextRect = null;
	public TextParams syncTextRect = null;
	public TextParams tempRangeRect = null;
	public TextParams conditionRect = null;
	public TextParams windRect = null;
	public TextParams dayTextRect = null;
	public TextParams nightTextRect = null;
	public ScaledInsets headerIcon = null;

	public TextParams[] dayWeatherRects = null;
	public TextParams[] dayTempRects = null;
	public TextParams[] dayWindRects = null;
	public TextParams[] dayExtraRects = null;
	public ScaledInsets[] dayIconTargets = null;

	public TextParams titleRect = null;
	public TextParams subTitleRect = null;
	public TextParams copyrightRect = null;
	public TextParams hintRect = null;

	public TextParams[] popupTextRects = null;
	public ScaledInsets[] popupButtons = null;
	public TextParams[] popupSubRects = null;
	public TextParams[] popupLabelRects = null;
	public ScaledInsets[] popupTargets = null;

	public ScaledInsets[] settingTargets = null;
	public ScaledInsets backTarget = null;
	public ScaledInsets okTarget = null;
	public BoundsRect backgroundRect = null;
	/**
	 * Starts at 7 while the column arrays hold 9; the constructor and hitTestColumn use 9 and do
	 * not read this field.
	 */
	public int columnCount = 7;
	public int paddingA = 10;
	public int paddingB = 10;
	public int paddingC = 10;
	public BoundsRect[] columnBounds = null;
	public BoundsRect[] columnIconBounds = null;
	public BoundsRect actionBounds = null;
	public BoundsRect shareBounds = null;
	public TextParams titleTextRect = null;
	public TextParams footerTextRect = null;

	public ForecastLayout()
	{
		// Nine matches the number of slots ForecastElement.draw loops over, so each slot has
		// bounds to draw and test against.
		columnBounds = new BoundsRect[9];
		columnIconBounds = new BoundsRect[9];
		for (int v = 0; v < 9; v++)
		{
			columnBounds[v] = new BoundsRect();
			columnIconBounds[v] = new BoundsRect();
		}
		shareBounds = new BoundsRect();
		actionBounds = new BoundsRect();

		columns = new ViewStyleSet[9];
		for (int i = 0; i < 9; i++)
		{
			columns[i] = new ViewStyleSet();
		}
		cityTextRect = new TextParams();
		syncTextRect = new TextParams();
		nightTextRect = new TextParams();
		tempRangeRect = new TextParams();
		conditionRect = new TextParams();
		windRect = new TextParams();
		dayTextRect = new TextParams();
		headerIcon = new ScaledInsets();

		// The per-day arrays and dayIconTargets share an index from 0 to 4, so entry i of each
		// describes the same day.
		dayWeatherRects = new TextParams[5];
		dayTempRects = new TextParams[5];
		dayWindRects = new TextParams[5];
		dayExtraRects = new TextParams[5];
		dayIconTargets = new ScaledInsets[5];
		for (int i = 0; i < 5; i++)
		{
			dayWeatherRects[i] = new TextParams();
			dayTempRects[i] = new TextParams();
			dayWindRects[i] = new TextParams();
			dayExtraRects[i] = new TextParams();
			dayIconTargets[i] = new ScaledInsets();
		}
		titleRect = new TextParams();
		subTitleRect = new TextParams();
		copyrightRect = new TextParams();
		hintRect = new TextParams();

		// The popup arrays likewise share an index from 0 to 4.
		popupTextRects = new TextParams[5];
		popupButtons = new ScaledInsets[5];
		popupSubRects = new TextParams[5];
		popupLabelRects = new TextParams[5];
		popupTargets = new ScaledInsets[5];
		backgroundRect = new BoundsRect();
		for (int i = 0; i < 5; i++)
		{
			popupTextRects[i] = new TextParams();
			popupButtons[i] = new ScaledInsets();
			popupSubRects[i] = new TextParams();
			popupLabelRects[i] = new TextParams();
			popupTargets[i] = new ScaledInsets();
		}

		settingTargets = new ScaledInsets[3];
		for (int i = 0; i < 3; i++)
		{
			settingTargets[i] = new ScaledInsets();
		}

		backTarget = new ScaledInsets();
		okTarget = new ScaledInsets();
		titleTextRect = new TextParams();
		footerTextRect = new TextParams();
	}

	/**
	 * Returns the first column whose bounds contain the point, or -1 if none does; where bounds
	 * overlap the lower index wins, and edge points follow BoundsRect.contains.
	 */
	public final int hitTestColumn(float x, float y)
	{
		for (int i = 0; i < 9; i++)
			if (columnBounds[i].contains(x, y))
				return i;

		return -1;
	}

}
