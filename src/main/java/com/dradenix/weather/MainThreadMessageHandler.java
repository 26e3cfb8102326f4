package com.dradenix.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

final class MainThreadMessageHandler extends Handler
{
	/**
	 * Gives access to the activity, shared data, dialog manager and view manager that the cases
	 * read and change.
	 */
	private MainSurfaceView controller;

	/**
	 * Binding to the given looper makes handleMessage run on that looper's thread.
	 */
	public MainThreadMessageHandler(final MainSurfaceView view, final Looper looper)
	{
		super(looper);
		controller = view;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		Log.d("moji-----------", "CMainThreadMessageHandler::handleMessage get one message id = " + msg.what);

		switch (msg.what)
		{
			// The background thread is ready. Its handler is taken only once, so messages 3, 5 and
			// 7 can be posted to it later; if backgroundThread is null, handler stays unset.
			case 2:
				if (controller.backgroundThread != null)
				{
					if (controller.handler == null)
					{
						controller.handler = controller.backgroundThread.getHandler();
					}
				}

				break;
			// Result of one city download: arg1 is the city index, arg2 is 1 when the request
			// completed, and obj holds the response text.
			case 102:
			{
				Log.d("moji-----------",
						"MSG_TYPE_MAIN_THREAD_DEAL_CITY_UPDATE_RESULT city_index =" + msg.arg1);
				controller.viewManager.resetFlags();
				if (msg.arg2 == 1)
				{
					CityWeather updatedCity = controller.activity.shareData.getCityInfo(msg.arg1);
					boolean isHttpReturnError = false;
					HttpResponseParser httpParser = new HttpResponseParser((String) msg.obj);
					httpParser.parse();
					// the weather lines start after the status line, or after the message lines when a server message was sent
					int startCount = 1;
					if ("0".equals(httpParser.getLine(0)) || "5".equals(httpParser.getLine(0))
							|| "7".equals(httpParser.getLine(0)))
					{
						updatedCity.status = CityStatus.ST_OK;

						if ("7".equals(httpParser.getLine(0)) || "5".equals(httpParser.getLine(0)))
						{
							controller.dialogManager.dismissDialog();
							// The weather block follows the title and message lines even when
							// showing the message fails.
							startCount = 3;
							try
							{
								String mtmp = httpParser.getLine(2);
								// Only the text after the first four characters is kept as the
								// link, so "abcdXYZ" gives "XYZ"; a line of four characters or
								// fewer leaves upgradeUrl as it was.
								if (mtmp.length() > 4)
								{
									controller.activity.shareData.upgradeUrl = mtmp.substring(4, mtmp.length());
								}
								if ("5".equals(httpParser.getLine(0)))
								{
									controller.dialogManager.showUpgradeDialog(
											controller.activity.getString(R.string.system_return_message_5),
											controller.activity.shareData.upgradeUrl);
								}
								else
								{
									controller.dialogManager.showUpgradeDialog(httpParser.getLine(1), controller.activity.shareData.upgradeUrl);
								}
								// The link is cleared once the dialog has it, so a later response
								// without a link line does not reuse it.
								controller.activity.shareData.upgradeUrl = "";
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						updatedCity.current.parse(httpParser.getLine(startCount + 0));
						updatedCity.forecasts[0].parse(httpParser.getLine(startCount + 1));
						updatedCity.forecasts[1].parse(httpParser.getLine(startCount + 2));
						updatedCity.forecasts[2].parse(httpParser.getLine(startCount + 3));
						updatedCity.forecasts[3].parse(httpParser.getLine(startCount + 4));
						updatedCity.forecasts[4].parse(httpParser.getLine(startCount + 5));

						// Stamps the local time of this success. A non-empty updateTime is what
						// later lets a failed update fall back to ST_OK instead of
						// ST_NEED_BE_UPDATE.
						Date dd = new Date();
						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						updatedCity.updateTime = df.format(dd);
						df = new SimpleDateFormat("yyyy-MM-dd");
						updatedCity.updateDate = df.format(dd);
						// Saves the city under its index, then refreshes the widgets with the new
						// data.
						controller.activity.prefs.saveItem(msg.arg1, updatedCity);
						MainSurfaceView.updateWidgetsImmediately(controller);
					}
					else if ("2".equals(httpParser.getLine(0)))
					{
						controller.dialogManager.dismissDialog();
						try
						{
							String mtmp = httpParser.getLine(2);
							if (mtmp.length() > 4)
							{
								controller.activity.shareData.upgradeUrl = mtmp.substring(4, mtmp.length());
							}
							controller.dialogManager.showUpgradeDialog(controller.activity.getString(R.string.system_return_message_2),
									controller.activity.shareData.upgradeUrl);
							controller.activity.shareData.upgradeUrl = "";
							isHttpReturnError = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							isHttpReturnError = true;
						}
					}
					else if ("5".equals(httpParser.getLine(0)))
					{
					}
					else if ("8".equals(httpParser.getLine(0)))
					{
						// Status 8 drops the registration, so a later update request goes through
						// message 5 first.
						controller.activity.shareData.setState(RegisterState.MS_UNREGISTED);
						controller.dialogManager.dismissDialog();
						controller.dialogManager.showMessageDialog(R.string.system_return_message_8);
						isHttpReturnError = true;
					}
					else if (httpParser.isWmlFound())
					{
						// A WML page in place of the expected lines triggers command 1 to retry,
						// and isHttpReturnError stays false.
						Log.d("moji-----------", " CMWAP returm wml message, we need retory !!");
						controller.handleCommand(1);
					}
					else
					{
						controller.dialogManager.dismissDialog();
						controller.dialogManager.showMessageDialog(R.string.msg_network_register_error);
						isHttpReturnError = true;
					}
					if (isHttpReturnError == true)
					{
						// On error, a city still marked ST_UPDATING goes back to ST_OK if it was
						// updated before and to ST_NEED_BE_UPDATE if not. All views are then
						// redrawn.
						updatedCity = controller.activity.shareData.getCityInfo(msg.arg1);
						if (updatedCity.status == CityStatus.ST_UPDATING)
						{
							if (updatedCity.updateTime.length() > 0)
							{
								updatedCity.status = CityStatus.ST_OK;
							}
							else
							{
								updatedCity.status = CityStatus.ST_NEED_BE_UPDATE;
							}
						}
						controller.viewManager.drawAllView(false, false);
					}
					else
					{
						if (controller.viewManager.getCurrentType() == ViewType.VT_INDEX && controller.activity.needUpdateWeather)
						{
							// if the update action is OK, and VIEW_TYPE IS VT_INDEX,SO WE END UP WITH THE SEQUENCE.
							// AUTO DOWNLOAD IS OPEND, SO WE KEEP UPDATE ALL OTHER CITIES
							int nextupindex = msg.arg1 + 1;
							// Indices stop at 8, so an update of index 8 ends the chain. An unset
							// next slot also ends it.
							if (nextupindex < 9)
							{
								updatedCity = controller.activity.shareData.getCityInfo(nextupindex);
								if (updatedCity.status != CityStatus.ST_NOSET)
								{
									Log.d("moji-----------", "************** city_index =" + nextupindex);
									// Message 3 asks the background thread to download one city,
									// with arg1 as the index and arg2 as the city ID.
									Message cityMessage = controller.handler.obtainMessage(3);
									cityMessage.arg1 = nextupindex;
									cityMessage.arg2 = updatedCity.cityId;
									controller.handler.sendMessage(cityMessage);

									// Marks the queued city as updating and makes the view show it
									// while the download runs.
									updatedCity.status = CityStatus.ST_UPDATING;
									controller.activity.shareData.forceCityIndex = nextupindex;
									controller.viewManager.notifyChange();
								}
							}
						}
					}
				}
				else
				{
					// The request did not complete: the same status rollback as on a server error,
					// and then always the network error dialog.
					CityWeather updatedCity = controller.activity.shareData.getCityInfo(msg.arg1);
					if (updatedCity.status == CityStatus.ST_UPDATING)
					{
						if (updatedCity.updateTime.length() > 0)
						{
							updatedCity.status = CityStatus.ST_OK;
						}
						else
						{
							updatedCity.status = CityStatus.ST_NEED_BE_UPDATE;
						}
					}
					controller.dialogManager.dismissDialog();
					controller.dialogManager.showMessageDialog(R.string.msg_network_register_error);
				}
			}
				break;
			// Sets city ID arg2, with the name in obj, at index arg1. It is rejected when that
			// ID is already at arg1 or at any other index.
			case 103:
			{
				CityWeather cw = controller.activity.shareData.getCityInfo(msg.arg1);
				if (cw.cityId == msg.arg2)
				{
					controller.dialogManager.dismissDialog();
					controller.dialogManager.showMessageDialog(R.string.msg_city_same_city);
					break;
				}
				// the chosen city must not already be set at another index
				boolean isSameCity = false;
				for (int k = 0; k < 9; k++)
				{
					if (controller.activity.shareData.getCityInfo(k).cityId == msg.arg2 && k != msg.arg1)
					{
						controller.dialogManager.dismissDialog();
						controller.dialogManager.showMessageDialog(R.string.msg_city_same_city);
						isSameCity = true;
						break;
					}
				}
				if (!isSameCity)
				{
					// Forces the view to the newly set city.
					controller.activity.shareData.forceCityIndex = msg.arg1;
					cw.cityId = msg.arg2;
					cw.cityName = msg.obj.toString();
					// Clearing updateTime means a later failed update sets this city to
					// ST_NEED_BE_UPDATE rather than ST_OK.
					cw.status = CityStatus.ST_NEED_BE_UPDATE;
					cw.current.description = "";
					// The cleared description and time mean the saved entry carries no weather
					// until a download succeeds.
					cw.updateTime = "";
					controller.activity.prefs.saveItem(msg.arg1, cw);

					// Only on the city view is a download started at once: message 5 when
					// unregistered, otherwise message 3 for this index. Other views just redraw
					// with the city waiting.
					if (controller.viewManager.getCurrentType() == ViewType.VT_CITY)
					{
						cw.status = CityStatus.ST_UPDATING;
						if (controller.activity.shareData.getState() == RegisterState.MS_UNREGISTED)
						{
							controller.handler.sendMessage(controller.handler.obtainMessage(5));
						}
						else
						{
							Message msgcity = controller.handler.obtainMessage(3);
							msgcity.arg1 = msg.arg1;
							msgcity.arg2 = cw.cityId;
							controller.handler.sendMessage(msgcity);
						}
						controller.viewManager.notifyChange();
					}
					else
					{
						controller.viewManager.drawAllView(false, false);
					}
				}
			}
				break;
			case 104:
			{
				// Registration result: arg2 is 1 when the request completed, and obj holds the
				// text, which is kept in registerResponse even on failure.
				String mtmp = (String) msg.obj;
				controller.activity.shareData.registerResponse = mtmp;
				// A failed request, or a null or empty response, clears the registration info and
				// marks the state unregistered before showing the network error.
				if (msg.arg2 != 1 || mtmp == null || mtmp.length() <= 0)
				{
					controller.viewManager.resetFlags();
					controller.activity.shareData.resetRegisterInfo();
					controller.activity.shareData.setState(RegisterState.MS_UNREGISTED);

					controller.dialogManager.dismissDialog();
					controller.dialogManager.showMessageDialog(R.string.msg_network_register_error);
				}
				else
				{
					// Process result
					boolean hasErrorOrExp = false;
					HttpResponseParser response = new HttpResponseParser(mtmp);
					response.parse();
					if ("0".equals(response.getLine(0)) || "5".equals(response.getLine(0)))
					{
						controller.activity.prefs.setUserRegisterCode(response.getLine(1));
						controller.activity.shareData.setState(RegisterState.MS_REGISTED);
					}
					else if ("2".equals(response.getLine(0)))
					{
						controller.activity.shareData.setState(RegisterState.MS_UNREGISTED);

						controller.dialogManager.dismissDialog();
						try
						{
							mtmp = response.getLine(2);
							if (mtmp.length() > 4)
							{
								controller.activity.shareData.upgradeUrl = mtmp.substring(4, mtmp.length());
							}
							controller.dialogManager.showUpgradeDialog(controller.activity.getString(R.string.system_return_message_2),
									controller.activity.shareData.upgradeUrl);
							controller.activity.shareData.upgradeUrl = "";
							hasErrorOrExp = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							hasErrorOrExp = true;
						}
					}
					else if ("5".equals(response.getLine(0)))
					{
					}
					else if ("8".equals(response.getLine(0)))
					{
						controller.activity.shareData.setState(RegisterState.MS_UNREGISTED);
						controller.dialogManager.dismissDialog();
						controller.dialogManager.showMessageDialog(R.string.system_return_message_8);
						hasErrorOrExp = true;
					}
					else if (response.isWmlFound())
					{
						Log.d("moji-----------", " CMWAP returm wml message, we need retory !!");
						controller.handleCommand(1);
					}
					else
					{
						controller.activity.shareData.setState(RegisterState.MS_UNREGISTED);
						controller.dialogManager.dismissDialog();
						controller.dialogManager.showMessageDialog(R.string.msg_network_register_error);
						hasErrorOrExp = true;
					}
					// On error, city 0 falls back to ST_NEED_BE_UPDATE unless it already shows
					// ST_OK.
					if (hasErrorOrExp == true)
					{
						if (controller.activity.shareData.getCityInfo(0).status != CityStatus.ST_OK)
						{
							controller.activity.shareData.getCityInfo(0).status = CityStatus.ST_NEED_BE_UPDATE;
						}
						controller.viewManager.resetFlags();
					}
					else
					{
						// start downloading the first city that waits for an update
						for (int k = 0; k < 9; k++)
						{
							CityWeather c = controller.activity.shareData.getCityInfo(k);
							// Only the first waiting city is queued; case 102 then chains to later
							// indices when the index view is shown and needUpdateWeather is set.
							if (c.status == CityStatus.ST_UPDATING || c.status == CityStatus.ST_NEED_BE_UPDATE)
							{
								Message msgcity = controller.handler.obtainMessage(3);
								msgcity.arg1 = k;
								msgcity.arg2 = c.cityId;
								controller.handler.sendMessage(msgcity);
								c.status = CityStatus.ST_UPDATING;
								controller.activity.shareData.forceCityIndex = k;
								break;
							}
						}
					}
				}
			}
				break;
			case 105:
				// With no city at index 0 there is nothing to update, so the city selection dialog
				// opens instead.
				if (controller.activity.shareData.getCityInfo(0).status == CityStatus.ST_NOSET)
				{
					controller.dialogManager.dismissDialog();
					controller.dialogManager.showCitySelectDialog(0, 103);
				}
				else
				{
					if (msg.arg2 == 1)
					{
						// set weather needn't update, for it showed
						controller.activity.needUpdateWeather = false;
					}
					CityWeather c = controller.activity.shareData.getCityInfo(msg.arg1);
					// The city is marked ST_UPDATING before any request, so when unregistered,
					// case 104's success path finds it and queues it after message 5 registers.
					c.status = CityStatus.ST_UPDATING;
					controller.viewManager.drawAllView(false, false);
					controller.activity.shareData.forceCityIndex = msg.arg1;
					controller.viewManager.notifyChange();
					if (controller.activity.shareData.getState() == RegisterState.MS_UNREGISTED)
					{
						controller.handler.sendMessage(controller.handler.obtainMessage(5));
					}
					else
					{
						Message msgcity = controller.handler.obtainMessage(3);
						msgcity.arg1 = msg.arg1;
						msgcity.arg2 = c.cityId;
						controller.handler.sendMessage(msgcity);
					}
				}

				break;
			case 106:
			{
				// Deletes the city at arg1 by shifting later cities down. For example, with cities
				// at 0 to 4 and arg1 2, slots 3 and 4 move to 2 and 3, then slot 4 is reset when
				// slot 5 is found unset.
				int p = msg.arg1;
				// move the following cities one index up over the deleted one
				for (int k = p; k < 8; k++)
				{
					CityWeather c = controller.activity.shareData.getCityInfo(k + 1);
					if (c.status == CityStatus.ST_NOSET)
					{
						controller.activity.shareData.resetCityInfo(k);
						controller.activity.prefs.clearItem(k);
						break;
					}
					else
					{
						controller.activity.prefs.saveItem(k, c);
						controller.activity.shareData.cities[k] = controller.activity.shareData.cities[k + 1];
					}
					// When every slot up to 8 was set, the loop reaches k 7, and the last slot is
					// cleared because its city moved to 7.
					if (k == 7)
					{
						controller.activity.shareData.resetCityInfo(k + 1);
						controller.activity.prefs.clearItem(k + 1);
					}
				}
				// Index 8 has no later city to shift, so the loop does not run and the slot is
				// simply cleared.
				if (msg.arg1 == 8)
				{
					controller.activity.shareData.resetCityInfo(8);
					controller.activity.prefs.clearItem(8);
				}
				controller.activity.shareData.forceCityIndex = 0;
				// Deleting the only city leaves index 0 unset, so the user is asked to choose a
				// new one.
				if (controller.activity.shareData.cities[0].status == CityStatus.ST_NOSET)
				{
					controller.dialogManager.dismissDialog();
					controller.dialogManager.showCitySelectDialog(0, 103);
					controller.viewManager.drawAllView(false, false);
				}
				else
				{
					controller.viewManager.drawAllView(false, false);
				}
			}
				break;
			// arg1 is the update mode and arg2 the interval. Mode 0 also needs a CoordinatePair in obj.
			// If obj is missing or of another type, the exception is caught after the mode and
			// interval were already saved.
			case 108:
				controller.activity.prefs.setAutoUpdateSetting(msg.arg1);
				controller.activity.prefs.setAutoUpdateInterval(msg.arg2);
				controller.activity.shareData.autoUpdateType = msg.arg1;
				controller.activity.shareData.autoUpdateInterval = msg.arg2;
				try
				{
					if (msg.arg1 == 0)
					{
						CoordinatePair range = (CoordinatePair) msg.obj;
						controller.activity.prefs.setWidgetAutoUpdateStartTime(range.coordX);
						controller.activity.prefs.setWidgetAutoUpdateEndTime(range.coordY);
						controller.activity.shareData.autoUpdateStartTime = range.coordX;
						controller.activity.shareData.autoUpdateEndTime = range.coordY;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 110:
				// forward the feedback text to the IO thread
				Message msgct = controller.handler.obtainMessage(7);
				msgct.obj = msg.obj;
				controller.handler.sendMessage(msgct);
				controller.dialogManager.dismissDialog();
				controller.dialogManager.showTextDialog("意见已经发送,谢谢您.");
				break;
			case 113:
			{
				// A null obj means the version check request failed.
				if (msg.obj == null)
				{
					controller.dialogManager.dismissDialog();
					controller.dialogManager.showOfficialSiteDialog(R.string.msg_check_version_network_error);
					break;
				}
				HttpResponseParser response = new HttpResponseParser((String) msg.obj);
				// A response that fails to parse leaves any open dialog as it is. Status 0 reports
				// no new version, and any other status reports that an upgrade is available.
				if (response.parse())
				{
					controller.dialogManager.dismissDialog();
					if ("0".equals(response.getLine(0)))
					{
						controller.dialogManager.showOfficialSiteDialog(R.string.msg_check_version_no_new);
						break;
					}
					controller.dialogManager.showOfficialSiteDialog(R.string.system_return_message_5);
				}
			}
				break;
			case 114:
				// arg1 picks a settings action: 0 and 1 start activities by class name, 2 resets
				// the skin directory to "ORG" and reloads the widget skins, 3 to 5 open the skin
				// screens after setting skinChanged, and 6 shows help.
				switch (msg.arg1)
				{
					case 0:
					{
						Intent intent = new Intent();
						intent.setClassName("com.dradenix.weather", "com.dradenix.weather.CWidgetSetting");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("CalledFrom", "mainActivity");
						intent.putExtras(bundle);
						controller.activity.startActivity(intent);
						break;
					}
					case 1:
					{
						Intent intent = new Intent();
						intent.setClassName("com.dradenix.weather", "com.dradenix.weather.CChangeColorSampleActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("CalledFrom", "mainActivity");
						intent.putExtras(bundle);
						controller.activity.startActivity(intent);
						break;
					}
					case 2:
					{
						controller.activity.prefs.setSkinDirectory("ORG");
						controller.dialogManager.showTextDialog("切换成功,请退出主程序查看效果.");
						MainSurfaceView.reloadWidgetSkins(controller);
						break;
					}
					case 3:
					{
						controller.activity.shareData.skinChanged = true;
						Intent intent = new Intent("");
						intent.setClass(controller.activity, CSkinInstallerActivity.class);
						controller.activity.startActivity(intent);
						break;
					}
					case 4:
					{
						controller.activity.shareData.skinChanged = true;
						Intent intent = new Intent("");
						intent.setClass(controller.activity, CSkinSelector.class);
						controller.activity.startActivity(intent);
						break;
					}
					case 5:
					{
						controller.activity.shareData.skinChanged = true;
						Intent intent = new Intent("");
						intent.setClass(controller.activity, CCustomLoaderActivity.class);
						controller.activity.startActivity(intent);
						break;
					}
					case 6:
					{
						controller.dialogManager.showWidgetHelpDialog();
						break;
					}
					default:
						break;
				}
				break;
			case 201:
				// The update thread is ready. Its UI handler is taken once and passed to the view
				// manager, and all views are then drawn with the first flag set.
				if (controller.updateThread != null)
				{
					if (controller.controlHandler == null)
					{
						controller.controlHandler = (UiThreadHandler) controller.updateThread.getUiHandler();
						controller.viewManager.setHandler(controller.controlHandler);
					}
				}
				controller.viewManager.drawAllView(true, false);

				break;
			default:
				break;
		}

	}
}
