/*
 * Turns each decoded server reply into cached state and messages for the main thread. setAnalysis
 * switches on the numeric command and hands the JSON to one handler per feature; for picture
 * blocks it hands over the raw bytes instead. Most handlers check ret, update a static map in
 * MapData or a field in UserData, then call setFeedbackMsg, which wraps the JSON in a fresh Packet
 * and posts it through the SocketHandler. setErrorHandle is the shared failure path. Picture
 * download depends on call order: block commands record the file name and index in instance
 * fields, and the later completion command reads them back.
 */
package elvadex.lifecube.data;

import elvadex.lifecube.common.BaseUtil;
import elvadex.lifecube.common.FileOpreate;
import elvadex.lifecube.communication.SocketHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State kept between calls lives in the instance fields below; every cache it fills is a static
 * member of MapData or UserData, shared with the rest of the program.
 */
public class DataAnalysis {

	/**
	 * The only outbound path used here: every result is posted through this handler.
	 */
	private SocketHandler mHandler;
	/**
	 * Packet given at construction. Only check_Version and loginRecv send it directly.
	 * setFeedbackMsg builds its own Packet under the same name, so this one never carries a reply
	 * JSON from this class.
	 */
	private Packet mPackt;
	/**
	 * Name of the last picture file written by a 28694 block, read when 28683 reports the download
	 * finished; stays null if no block arrived.
	 */
	private String mPicName = null;
	/**
	 * Picture index from the last accepted block header, -1 until one arrives.
	 */
	private int mPicIndex = -1;
	/**
	 * Result of the last check_Version call. It persists, so if parsing throws, the previous
	 * result is copied to UserData.bIsVersion again.
	 */
	private boolean isVersion = false;

	public DataAnalysis(SocketHandler handler, Packet packet) {
		mHandler = handler;
		mPackt = packet;
	}

	// 按命令分发数据处理
	public void setAnalysis(int cmd, JSONObject recv, byte[] receive_data)
			throws JSONException {
		// Dispatches on cmd alone. recv may be null for the raw picture command 28694, whose
		// payload is only receive_data, so the guard returns only when both are null. Several
		// groups pair lower numbers with numbers above 32768 that share a handler, and most
		// handlers branch on cmd again. Unlisted commands reach default, which logs the value in
		// decimal and hex and does nothing else.
		System.out.println("**************cmd:" + cmd);
		if (recv == null && receive_data == null) {
			return;
		}

		switch (cmd) {
		case 8194:
			// The version check runs first so UserData.bIsVersion is set before loginRecv posts
			// its login messages. Both run for every 8194 reply, so a mismatch can post two
			// messages.
			check_Version(recv);
			loginRecv(cmd, recv);
			break;
		case 8212:
			heartRecv(cmd, recv);
			break;
		case 8196:
		case 8198:
		case 8200:
		case 8202:
		case 8210:
		case 33286:
		case 33288:
		case 33290:
			userRecv(cmd, recv);
			break;
		case 16386:
		case 16388:
		case 16390:
		case 16392:
		case 33796:
		case 33798:
		case 33800:
			roomRecv(cmd, recv);
			break;
		case 20482:
		case 20484:
		case 20486:
		case 20488:
		case 20490:
		case 20492:
		case 34052:
		case 34054:
		case 34056:
		case 34060:
			sceneRecv(cmd, recv);
			break;
		case 12290:
		case 12292:
		case 12294:
		case 12296:
		case 12314:
		case 33540:
		case 33542:
		case 33544:
		case 33548:
		case 33562:
			deviceRecv(cmd, recv);
			break;
		case 12298:
		case 33547:
			deviceControlRecv(cmd, recv);
			break;
		case 12306:
		case 12308:
		case 12310:
		case 12312:
			driverRecv(cmd, recv);
			break;
		case 5634:
		case 5636:
		case 5638:
		case 5640:
		case 33124:
		case 33126:
		case 33128:
			panelDataRecv(cmd, recv);
			break;
		case 5378:
		case 5380:
		case 33108:
			authorityDataRecv(cmd, recv);
			break;
		case 4866:
		case 4868:
		case 4870:
		case 4872:
		case 4882:
		case 4884:
		case 33076:
		case 33078:
		case 33080:
			remoteDataRecv(cmd, recv);
			break;
		case 4370:
		case 4372:
		case 4374:
		case 4376:
		case 4378:
		case 4380:
		case 34838:
		case 34840:
		case 34842:
		case 34844:
			musicDataRecv(cmd, recv);
			break;
		case 4354:
		case 4356:
		case 4358:
		case 4360:
		case 4362:
		case 4364:
		case 4366:
		case 4368:
		case 34818:
			musicControlBack(cmd, recv);
			break;
		case 33563:
			humitureRecv(cmd, recv);
			break;
		case 24578:
		case 24580:
		case 24582:
		case 24584:
		case 34308:
		case 34310:
		case 34312:
			timeRecv(cmd, recv);
			break;
		case 4610:
		case 4612:
		case 4614:
		case 4616:
		case 4618:
		case 4626:
		case 33067:
			logDataRecv(cmd, recv);
			break;
		case 28674:
		case 28676:
		case 28678:
		case 28680:
		case 34564:
		case 34566:
		case 34568:
			defenseRecv(cmd, recv);
			break;
		case 28682:
		case 28690:
		case 34570:
		case 34578:
			defenseStateRecv(cmd, recv);
			break;
		case 5122:
		case 5124:
		case 5126:
		case 5128:
		case 5130:
		case 33094:
		case 33096:
		case 33098:
			fingerDataRecv(cmd, recv);
			break;

		case 28683:
		case 28694:
			// Only this case passes the raw bytes, and its argument order differs from every other
			// handler.
			imageRecv(cmd, receive_data, recv);
			break;
		case 28696:
		case 28757:
		case 28760:
		case 34579:
		case 34580:
		case 34645:
			alarmRecv(cmd, recv);
			break;
		case 28704:
		case 28706:
		case 28736:
		case 28769:
			alarmPhoneRecv(cmd, recv);
			break;
		case 28708:
		case 28710:
		case 28738:
		case 28744:
		case 28746:
		case 28748:
		case 28750:
		case 28771:
		case 34581:
			mmsPhoneRecv(cmd, recv);
			break;
		case 4098:
		case 4100:
		case 4102:
		case 4104:
		case 4106:
		case 4108:
		case 4110:
		case 33038:
			systemRecv(cmd, recv);
			break;
		default:
			System.out.println("-- Error: setAnalysis incorrect cmd: " + cmd
					+ "  Hex:" + Integer.toHexString(cmd));
			System.out.println("-- Error: Json :\n" + recv);
			break;
		}

	}

	// ************************登录返回处理********************************
	public void check_Version(JSONObject recv) {
		
		// Applies one of two rules depending on UserData.bDiamondLogin. In that mode server_ver
		// must be present and contain one fixed marker, and a missing field counts as a mismatch.
		// Otherwise a missing or null server_ver is accepted, and only a present value lacking the
		// other marker fails. Each mismatch posts 536875797 with the constructor's Packet.
		try {
			if(UserData.bDiamondLogin) {
				if(recv.has("server_ver")){
					String diamond_server = recv.getString("server_ver");
					if(null != diamond_server){
						if(diamond_server.contains("ZLF")){
							isVersion = true;
						}else  {
							mHandler.SendMessageToMainHandler(268435459,
									536875797, mPackt);
							isVersion = false;
						}
					}
				}else{
					mHandler.SendMessageToMainHandler(268435459,
							536875797, mPackt);
					isVersion = false;
				}
			}else{
				if(recv.isNull("server_ver") ){
					isVersion = true;
				}else{
					if(recv.getString("server_ver").contains("LifeCube")){
						isVersion = true;
					}else{
						isVersion = false;
						mHandler.SendMessageToMainHandler(268435459,
								536875797, mPackt);
					}
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Runs both after the try and after a caught exception.
		UserData.bIsVersion = isVersion;
	}

	/**
	 * Acts only when both login_state and ret are present. Success is login_state 8 with ret 1;
	 * then user_type and user_id are stored if both exist, and release_ver is compared with
	 * UserData.ClientVersion. Equal posts action 268435457 with 3, a newer server posts 536871701
	 * and an older one 536871957; for example, server 5 against client 4 gives 536871701. States
	 * 1, 2, 3 and 9 each map to one failure code, and other states post nothing.
	 */
	private void loginRecv(int cmd, JSONObject recv) {
		try {
			if (recv.isNull("login_state") || recv.isNull("ret")) {
				return;
			}
			int ret = recv.getInt("ret");
			int login_state = recv.getInt("login_state");
			if (login_state == 8 && ret == 1) {
				if (!recv.isNull("user_type") && !recv.isNull("user_id")) {
					UserData.USER_TYPE = recv.getInt("user_type");
					UserData.USER_ID = recv.getInt("user_id");
				}
				// Missing release info is handled like an older server, posting the same
				// 536871957.
				if (recv.isNull("release_ver") || recv.isNull("release_date")) {
					mHandler.SendMessageToMainHandler(268435459,
							536871957, mPackt);
				} else {
					int server_version = recv.getInt("release_ver");
					String server_date = recv.getString("release_date");
					System.out.println("-- server_version:" + server_version);
					System.out.println("-- server_date:" + server_date);
					if (server_version == UserData.ClientVersion){
						mHandler.SendMessageToMainHandler(268435457,
								3, mPackt);
					}					
					else if (server_version > UserData.ClientVersion)
						mHandler.SendMessageToMainHandler(
								268435459, 536871701, mPackt);
					else if (server_version < UserData.ClientVersion)
						mHandler.SendMessageToMainHandler(
								268435459, 536871957, mPackt);
				}
			} else if ((login_state == 1)) {
				mHandler.SendMessageToMainHandler(268435459, 536870932, mPackt);
			} else if (login_state == 2) {
				mHandler.SendMessageToMainHandler(268435459, 536870933, mPackt);
			} else if (login_state == 3) {
				mHandler.SendMessageToMainHandler(268435459, 536871445, mPackt);
			} else if (login_state == 9) {
				System.out.println("loginRecv:登录错误啊!");
				mHandler.SendMessageToMainHandler(268435459, 536875797, mPackt);
			}
		} catch (JSONException ex) {
			System.out.println("-- ERROR: loginRecv JSONException !--\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * A missing or non-numeric ret counts as failure through optInt's default of 0. On success
	 * each command posts its own code; 4100 also updates the server clock, and 4108, 4110 and
	 * 33038 keep the whole reply as UserData.USER_SAFE.
	 */
	private void systemRecv(int cmd, JSONObject recv) {
		if (recv.optInt("ret", 0) == 0) {
			setErrorHandle(recv, 536870998);
		} else {
			if (cmd == 4098) {
				setFeedbackMsg(recv, 268435457,
						536870994);
			} else if (cmd == 4100) {
				// system_date is in seconds; without it the local clock in seconds is used. The
				// multiply turns seconds into milliseconds, e.g. 12 becomes 12000.
				long ts = recv.optLong("system_date",
						System.currentTimeMillis() / 1000);
				UserData.ServerCurTime = 1000 * ts;
				setFeedbackMsg(recv, 268435457,
						536870997);
			} else if (cmd == 4106) {
				setFeedbackMsg(recv, 268435457,
						536871253);
			} else if (cmd == 4102
					|| cmd == 4104) {
				if (cmd == 4102) {
					setFeedbackMsg(recv, 268435457,
							536870995);
				} else if (cmd == 4104) {
					setFeedbackMsg(recv, 268435457,
							536870996);
				}
			} else if (cmd == 4108 || cmd == 4110 || cmd == 33038) {
				UserData.USER_SAFE = recv;
				setFeedbackMsg(recv, 268435457,
						536871250);
			}
		}
	}

	/**
	 * 心跳包
	 */
	private void heartRecv(int cmd, JSONObject recv) {
		// Failed heartbeats post nothing. On success the whole reply is kept as
		// UserData.HeartJson. The clock updates only when both server_time and server_date exist,
		// though only server_time is read, scaled from seconds to milliseconds.
		try {
			if (recv.optInt("ret", 0) != 0) {
				UserData.HeartJson = recv;
				if (!recv.isNull("server_time") && !recv.isNull("server_date")) {
					long ts = recv.getLong("server_time");
					UserData.ServerCurTime = 1000 * ts;
				}
				setFeedbackMsg(recv, 268435457, 536870993);
			}
		} catch (JSONException ex) {
			System.out.println("-- ERROR: heartRecv JSONException !--\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Command 8210 has its own error and success codes; every other user command shares 536870944
	 * for failure and 536870937 for success.
	 */
	private void userRecv(int cmd, JSONObject recv) {
		try {
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 8210) {
					setErrorHandle(recv, 536870968);
				} else {
					setErrorHandle(recv, 536870944);
				}
			} else {
				if (cmd == 8196) {
					// The list reply adds or overwrites users by user_id without clearing the map,
					// and posts only when user_count is above zero.
					if (!recv.isNull("user_count")) {
						int num = recv.getInt("user_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("user_array");
							// The loop trusts user_count. If it exceeds the array length,
							// getJSONObject throws, the catch logs, and users stored before that
							// index remain.
							for (int i = 0; i < num; i++) {
								JSONObject userjson = jsonarray.getJSONObject(i);
								if (setCheckJson(userjson, "user_id")) {
									MapData.UserData.put(userjson.getInt("user_id"), userjson);
								}
							}
							setFeedbackMsg(recv, 268435457,
									536870937);
						}
					}
				} else if (cmd == 8202
						|| cmd == 33290) {
					// A deleted user also loses its AuthorityData entry, which is keyed by the
					// same id.
					int id = recv.getInt("target_user_id");
					if (MapData.UserData.containsKey(id)) {
						MapData.UserData.remove(id);
					}
					if (MapData.AuthorityData.containsKey(id)) {
						MapData.AuthorityData.remove(id);
					}
					setFeedbackMsg(recv, 268435457,
							536870937);
				} else if (cmd == 8210) {
					setFeedbackMsg(recv, 268435457,
							536870967);
				} else {
					// The remaining commands store the reply itself as the user's record, keyed by
					// user_id.
					MapData.UserData.put(recv.getInt("user_id"), recv);
					setFeedbackMsg(recv, 268435457,
							536870937);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: userRecv JSONException! --\n " + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************房间数据处理********************************
	private void roomRecv(int cmd, JSONObject recv) {
		// Same pattern as userRecv, keyed by room_id. The 16386 list fills RoomData without
		// clearing it and posts no message, deletions remove by room_id, and other commands store
		// the reply. A failing reply posts 536870936 through setErrorHandle.
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870936);
			} else {
				if (cmd == 16386) {
					if (!recv.isNull("room_count")) {
						int num = recv.getInt("room_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("room_array");
							for (int i = 0; i < num; i++) {
								JSONObject roomjson = jsonarray.getJSONObject(i);
								if (setCheckJson(roomjson, "room_id")) {									
									MapData.RoomData.put(roomjson.getInt("room_id"), roomjson);
								}
							}
						}
					}
				} else if (cmd == 16392
						|| cmd == 33800) {
					int id = recv.getInt("room_id");
					if (MapData.RoomData.containsKey(id)) {
						MapData.RoomData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536870935);
				} else {
					MapData.RoomData.put(recv.getInt("room_id"), recv);
					setFeedbackMsg(recv, 268435457, 536870935);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: roomRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************情景数据处理********************************
	private void sceneRecv(int cmd, JSONObject recv) {
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870978);
			} else {
				if (cmd == 20482) {
					if (!recv.isNull("scene_count")) {
						int num = recv.getInt("scene_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("scene_array");
							for (int i = 0; i < num; i++) {
								JSONObject scenejson = jsonarray.getJSONObject(i);
								if (setCheckJson(scenejson, "scene_id")) {
									MapData.SceneData.put(scenejson.getInt("scene_id"), scenejson);
								}
							}
							// With a non-empty list the 20482 reply posts 536870976 here and then
							// 536871029 below; with a missing or zero scene_count only 536871029
							// is posted.
							setFeedbackMsg( recv, 268435457, 536870976);
						}
					}
					setFeedbackMsg(recv, 268435457, 536871029);
				} else if (cmd == 20488
						|| cmd == 34056) {
					int id = recv.getInt("scene_id");
					if (MapData.SceneData.containsKey(id)) {
						MapData.SceneData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536870976);
				} else if (cmd == 20490) {
					// 20490 stores nothing and only forwards the reply.
					setFeedbackMsg(recv, 268435457, 536870977);
				} else if (cmd == 34060
						|| cmd == 20492) {
					// When scene_array is null these two commands post no message at all.
					if (!recv.isNull("scene_array")) {
						JSONArray jsonarray = recv.getJSONArray("scene_array");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject scenejson = jsonarray.getJSONObject(i);
							if (setCheckJson(scenejson, "scene_id")) {
								MapData.SceneData.put(scenejson.getInt("scene_id"), scenejson);
							}
						}
						setFeedbackMsg(recv, 268435457, 536870976);
						return;
					}
				} else {
					MapData.SceneData.put(recv.getInt("scene_id"), recv);
					setFeedbackMsg(recv, 268435457, 536870976);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: sceneRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************设备数据处理********************************
	private void deviceRecv(int cmd, JSONObject recv) {
		System.out.println("*******************deviceRecv");
		// On failure, the delete command 12296 posts 536870934 and every other device command
		// posts 536870950.
		try {
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 12296) {
					setErrorHandle(recv, 536870934);
				} else {
					setErrorHandle(recv, 536870950);
				}
			} else {
				if (cmd == 12290) {
					if (!recv.isNull("device_count")) {
						int num = recv.getInt("device_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("device_array");
							// Entries with a real device_id go to DeviceData and are appended to
							// RoomDataList, which this class never clears, so a repeated list
							// appends them again. Entries with device_id -1 are keyed by
							// device_code in newDeviceTypeRecv. Only the entry at index num-1 is
							// flagged as last, so the three summary messages there fire only when
							// the final entry is a coded one.
							for (int i = 0; i < num; i++) {
								JSONObject devicejson = jsonarray.getJSONObject(i);
								if (setCheckJson(devicejson, "device_id")) {
									int id = devicejson.getInt("device_id");
									if (id != -1) {
										MapData.DeviceData.put(id, devicejson);
										MapData.RoomDataList.add(devicejson);
									} else if (id == -1) {
										if(i == num-1)
											newDeviceTypeRecv(devicejson, false, true);
										else
											newDeviceTypeRecv(devicejson, false, false);
									}
								}
							}
						}
						// Posted whenever device_count is present, even when it is zero.
						setFeedbackMsg(recv, 268435457, 536870949);
					}
				} else if (cmd == 33548) {
					// 33548 announces a device known only by code; isNewNotice true makes
					// newDeviceTypeRecv post a per-type message.
					if (!recv.isNull("device_code") && !recv.isNull("device_id")) {
						int id = recv.getInt("device_id");
						if (id == -1) {
							newDeviceTypeRecv(recv, true, false);
						}
					}
				} else if (cmd == 12296
						|| cmd == 33544) {
					int id = recv.getInt("device_id");
					if (MapData.DeviceData.containsKey(id)) {
						MapData.DeviceData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536870945);
				} else if (cmd == 12314	|| cmd == 33562) {
					if (!recv.isNull("device_array")) {
						JSONArray jsonarray = recv.getJSONArray("device_array");
						// The array is stored only while UserData.bSortRefresh is set. The flag is
						// cleared afterward, so a later reply posts the message without storing
						// anything.
						if (UserData.bSortRefresh) {
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject devicejson = jsonarray.getJSONObject(i);
								if (setCheckJson(devicejson, "device_id")) {
									int id = devicejson.getInt("device_id");
									if (id != -1) {
										MapData.DeviceData.put(id, devicejson);
										MapData.RoomDataList.add(devicejson);
									}
								}
							}
							UserData.bSortRefresh = false;
						}
						setFeedbackMsg(recv, 268435457, 536870945);
					}
				} else {
					int id = recv.getInt("device_id");
					if (id != -1) {
						MapData.DeviceData.put(id, recv);
						MapData.RoomDataList.add(recv);
						setFeedbackMsg(recv, 268435457, 536870945);
					} else if (id == -1) { // 无设备id时以设备编码为键
						int code = recv.getInt("device_code");
						// A code of zero or below stores nothing and posts no message.
						if (code > 0) {
							MapData.DeviceData.put(code, recv);
							MapData.RoomDataList.add(recv);
							setFeedbackMsg(recv, 268435457, 536870945);
						}
					}
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: deviceRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************驱动(视频)数据处理********************************
	private void driverRecv(int cmd, JSONObject recv) {
		// Only ret equal to 1 is handled: failures are ignored without a message, and a
		// JSONException is logged without a stack trace.
		try {
			if (recv.optInt("ret", 0) == 1) {
				if (cmd == 12306) {
					// Clearing first makes the 12306 list replace the cached drivers instead of
					// merging with them.
					MapData.VideoData.clear();
					JSONArray jsonarray = recv.getJSONArray("driver_array");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject driverjson = jsonarray.getJSONObject(i);
						if (setCheckJson(driverjson, "driver_id")) {
							MapData.VideoData.put(driverjson.getInt("driver_id"), driverjson);
						}
					}
					setFeedbackMsg(recv, 268435457, 536870952);
				} else if (cmd == 12312) {
					// The removed record goes with the message, so its driver_type is known.
					JSONObject removed = MapData.VideoData.remove(recv.getInt("driver_id"));
					setFeedbackMsg(removed != null ? removed : recv, 268435457, 536870952);
				} else {
					MapData.VideoData.put(recv.getInt("driver_id"), recv);
					setFeedbackMsg(recv, 268435457, 536870952);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: driverRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
		}
	}

	/**
	 * 33547 is a state push. With a real device_id it updates only devices that pass
	 * BaseUtil.hasDeviceAuthority and posts nothing for others. 12298 posts 536870951 only when
	 * device_waittime is present.
	 */
	private void deviceControlRecv(int cmd, JSONObject recv) {
		try {
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 33547) {
					setErrorHandle(recv, 536870950);
				} else {
					setErrorHandle(recv, 536870947);
				}
			} else {
				if (cmd == 33547) {
					int id = recv.getInt("device_id");
					if (id == -1) {
						newDeviceStateRecv(recv);
					} else if (id != -1 &&  BaseUtil.hasDeviceAuthority(id)) {
						MapData.DeviceData.put(id, recv);
						// A missing device_state is written as -1 into the matching list entry.
						int device_state = recv.optInt("device_state", -1);
						// Only the first entry with the same device_id is patched; entries
						// without device_id (remotes) are passed over.
						for (JSONObject item : MapData.RoomDataList) {
							if (item.optInt("device_id", -1) == id) {
								item.putOpt("device_state", device_state);
								break;
							}
						}
						setFeedbackMsg(recv, 268435457, 536870946);
					}
				} else if (cmd == 12298) {
					if (!recv.isNull("device_waittime")) { // 等待确认时间
						setFeedbackMsg(recv, 268435457, 536870951);
					}
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: deviceControlRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Only device_type 141 is read; other types succeed silently. temperature and humidity arrive
	 * in tenths, so 253 becomes 25.3, while pm is kept as a string.
	 */
	private void humitureRecv(int cmd, JSONObject recv) {
		try {
			if (recv.isNull("ret")) {
				return;
			}
			if (recv.getInt("ret") == 1) {
				int device_type = recv.getInt("device_type");
				if (device_type == 141) {
					UserData.TEMPER = recv.getInt("temperature") / 10.0;
					UserData.HUMID = recv.getInt("humidity") / 10.0;
					UserData.PM = recv.getString("pm");
					setFeedbackMsg(recv, 268435457, 536870961);
				}
			} else {
				setErrorHandle(recv, 536870962);
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: humitureRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************面板处理********************************
	private void panelDataRecv(int cmd, JSONObject recv) {
		// The failure check sits outside the try because optInt does not throw. Only panel ids of
		// zero or above are stored. The list reply posts nothing, updates post 536871040, and a
		// delete posts only if the id was cached.
		if (recv.optInt("ret", 0) == 0) {
			setErrorHandle(recv, 536871041);
		} else {
			try {
				if (cmd == 5634) {
					if (!recv.isNull("panel_array")) {
						JSONArray jsonarray = recv.getJSONArray("panel_array");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject panel_json = jsonarray.getJSONObject(i);
							if (setCheckJson(panel_json, "panel_id")) {
								int id = panel_json.getInt("panel_id");
								if (id >= 0) {
									MapData.PanelData.put(id, panel_json);
								}
							}
						}
					}
				} else if (cmd == 5636
						|| cmd == 33124
						|| cmd == 5640) {
					if (setCheckJson(recv, "panel_id")) {
						int id = recv.getInt("panel_id");
						if (id >= 0) {
							MapData.PanelData.put(id, recv);
							setFeedbackMsg(recv, 268435457, 536871040);
						}
					}
				} else if (cmd == 5638
						|| cmd == 33126) {
					if (setCheckJson(recv, "panel_id")) {
						int id = recv.getInt("panel_id");
						if (MapData.PanelData.containsKey(id)) {
							MapData.PanelData.remove(id);
							setFeedbackMsg(recv, 268435457, 536871040);
						}
					}
				}
			} catch (JSONException ex) {
				System.out.println("-- Error: panelDataRecv JSONException! --\n" + recv);
				System.out.println("-- Error: " + ex.getMessage());
			}
		}
	}

	// ***************************权限处理********************************
	private void authorityDataRecv(int cmd, JSONObject recv) {
		// Works like panelDataRecv, keyed by auth_id. The list reply stores without posting, 5380
		// and 33108 store one record and post 536871032, and failures post 536871033.
		if (recv.optInt("ret", 0) == 0) {
			setErrorHandle(recv, 536871033);
		} else {
			try {
				if (cmd == 5378) {
					if (!recv.isNull("auth_array")) {
						JSONArray jsonarray = recv
								.getJSONArray("auth_array");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject au_json = jsonarray.getJSONObject(i);
							if (setCheckJson(au_json, "auth_id")) {
								int id = au_json.getInt("auth_id");
								if (id >= 0) {
									MapData.AuthorityData.put(id, au_json);
								}
							}
						}
					}
				} else if (cmd == 5380
						|| cmd == 33108) {
					if (setCheckJson(recv, "auth_id")) {
						int id = recv.getInt("auth_id");
						if (id >= 0) {
							MapData.AuthorityData.put(id, recv);
							setFeedbackMsg(recv, 268435457, 536871032);
						}
					}
				}
			} catch (JSONException ex) {
				System.out.println("-- Error: authorityDataRecv JSONException! --\n" + recv);
				System.out.println("-- Error: " + ex.getMessage());
			}
		}
	}

	// ***************************遥控器处理********************************
	private void remoteDataRecv(int cmd, JSONObject recv) {
		try {
			// On failure, 4882 posts 536871025 and every other remote command posts 536871017.
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 4882) {
					setErrorHandle(recv, 536871025);
				} else {
					setErrorHandle(recv, 536871017);
				}
			} else {
				if (cmd == 4866) {
					if (!recv.isNull("rc_count")) {
						int num = recv.getInt("rc_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("rc_array");
							for (int i = 0; i < num; i++) {
								JSONObject rc_json = jsonarray.getJSONObject(i);
								if (setCheckJson(rc_json, "rc_id")) {
									int id = rc_json.getInt("rc_id");
									// In the list, a remote with rc_id -1 is keyed by rc_code,
									// which optInt reads as 0 when absent. It joins RoomDataList
									// even when its code is not positive, in which case it never
									// reaches RemoteData.
									if (id != -1) {
										MapData.RemoteData.put(id, rc_json);
										MapData.RoomDataList.add(rc_json);
									} else if (id == -1) {
										int code = rc_json.optInt("rc_code");
										if (code > 0) {
											MapData.RemoteData.put(code, rc_json);
										}
										MapData.RoomDataList.add(rc_json);
									}
								}
							}
							setFeedbackMsg(recv, 268435457, 536871016);
						}
					}
				} else if (cmd == 4872
						|| cmd == 33080) {
					int id = recv.getInt("rc_id");
					if (MapData.RemoteData.containsKey(id)) {
						MapData.RemoteData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536871016);
				} else if (cmd == 4882) {
					// 4882 stores nothing and forwards the reply with its own code.
					setFeedbackMsg(recv, 268435457, 536871024);
				} else {
					int id = recv.getInt("rc_id");
					// Unlike the list, a single record with rc_id -1 and no positive code is
					// dropped entirely and posts nothing.
					if (id != -1) {
						MapData.RemoteData.put(id, recv);
						MapData.RoomDataList.add(recv);
						setFeedbackMsg(recv, 268435457, 536871016);
					} else if (id == -1) {
						int code = recv.optInt("rc_code");
						if (code > 0) {
							MapData.RemoteData.put(code, recv);
							MapData.RoomDataList.add(recv);
							setFeedbackMsg(recv, 268435457, 536871016);
						}
					}
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: remoteDataRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************指纹处理********************************
	private void fingerDataRecv(int cmd, JSONObject recv) {
		// The 5122 list stores by fp_device_id without clearing and skips -1. Any other
		// fingerprint command stores the reply itself when fp_device_id is present and not -1.
		// Both success paths post 536871030.
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536871031);
			} else {
				if (cmd == 5122) {
					if (!recv.isNull("fp_device_count")) {
						int num = recv.getInt("fp_device_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("fp_device_array");
							for (int i = 0; i < num; i++) {
								JSONObject fpjson = jsonarray.getJSONObject(i);
								if (setCheckJson(fpjson, "fp_device_id")) {
									int id = fpjson.getInt("fp_device_id");
									if (id != -1) {
										MapData.FingerPrintData.put(id, fpjson);
									}
								}
							}
							setFeedbackMsg(recv, 268435457, 536871030);
						}
					}
				} else if (!recv.isNull("fp_device_id")) {
					int id = recv.getInt("fp_device_id");
					if (id != -1) {
						MapData.FingerPrintData.put(id, recv);
						setFeedbackMsg(recv, 268435457, 536871030);
					}
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: fingerDataRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************音乐处理********************************
	private void musicDataRecv(int cmd, JSONObject recv) {
		try {
			// Failure codes depend on the command: 536871000 for 4372, 536871011 for 4370, and
			// 536871013 for the add and delete commands.
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 4372) {
					setErrorHandle(recv, 536871000);
				} else if (cmd == 4370) {
					setErrorHandle(recv, 536871011);
				} else {
					setErrorHandle(recv, 536871013);
				}
			} else {
				if (cmd == 4372) {
					if (!recv.isNull("music_movelist")) {
						// The count comes from music_move_number through optInt, so an absent
						// count reads as 0 and nothing is stored. music_id also defaults to 0, so
						// records without one overwrite each other under key 0.
						int num = recv.optInt("music_move_number");
						if (num > 0) {
							JSONArray ja = recv.getJSONArray("music_movelist");
							for (int i = 0; i < num; i++) {
								JSONObject musicjson = ja.getJSONObject(i);
								int id = musicjson.optInt("music_id");
								MapData.MusicUsbData.put(id, musicjson);
							}
							setFeedbackMsg(recv, 268435457, 536870999);
						}
					}
				} else if (cmd == 4370) {
					int num_play = recv.optInt("music_playlist_number");
					int num_local = recv.optInt("music_locallist_number");
					// Both maps are emptied before the counts are checked, so a reply with zero
					// counts leaves them empty and posts nothing.
					MapData.MusicPlayData.clear();
					MapData.MusicLocalData.clear();
					if (num_play > 0) {
						JSONArray ja = recv.getJSONArray("music_playlist");
						for (int i = 0; i < num_play; i++) {
							JSONObject musicjson = ja.getJSONObject(i);
							int id = musicjson.optInt("music_id");
							MapData.MusicPlayData.put(id, musicjson);
						}
						setFeedbackMsg(recv, 268435457, 536871009);
					}
					if (num_local > 0) {
						JSONArray ja = recv.getJSONArray("music_locallist");
						for (int i = 0; i < num_local; i++) {
							JSONObject musicjson = ja.getJSONObject(i);
							int id = musicjson.optInt("music_id");
							MapData.MusicLocalData.put(id, musicjson);
						}
						setFeedbackMsg(recv, 268435457, 536871001);
					}
				} else if (cmd == 4374
						|| cmd == 4376
						|| cmd == 34838
						|| cmd == 34840) {
					// Only 4376 and 34840 remove from the local list; 4374 and 34838 just forward
					// the reply.
					if (cmd == 4376
							|| cmd == 34840) {
						int id = recv.optInt("music_id");
						if (MapData.MusicLocalData.containsKey(id)) {
							MapData.MusicLocalData.remove(id);
						}
					}					
					setFeedbackMsg(recv, 268435457, 536871012);
				} else if (cmd == 4378
						|| cmd == 4380
						|| cmd == 34842
						|| cmd == 34844) {
					// Only 4380 and 34844 remove from the play list. All four post the same
					// 536871012 as the local list commands.
					if (cmd == 4380
							|| cmd == 34844) {
						int id = recv.optInt("music_id");
						if (MapData.MusicPlayData.containsKey(id)) {
							MapData.MusicPlayData.remove(id);
						}
					}
					setFeedbackMsg(recv, 268435457, 536871012);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: musicRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Only 34818 with ret 1 posts a message; the other commands routed here are consumed without
	 * any effect.
	 */
	private void musicControlBack(int cmd, JSONObject recv) {
		try {
			if (cmd == 34818) {
				if (!recv.isNull("ret") && recv.getInt("ret") == 1) {
					setFeedbackMsg(recv, 268435457, 536871014);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: musicControlBack JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************定时处理********************************
	private void timeRecv(int cmd, JSONObject recv) {
		// Same pattern keyed by timer_id. The 24578 list stores without clearing or posting, 24584
		// and 34312 delete, and the rest store the reply; failures post 536870966.
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870966);
			} else {
				if (cmd == 24578) {
					if (!recv.isNull("timer_count")) {
						int num = recv.getInt("timer_count");
						if (num > 0) {
							JSONArray jsonarray = recv.getJSONArray("timer_array");
							for (int i = 0; i < num; i++) {
								JSONObject timejson = jsonarray.getJSONObject(i);
								if (setCheckJson(timejson, "timer_id")) {
									MapData.TimeData.put(timejson.getInt("timer_id"), timejson);
								}
							}
						}
					}
				} else if (cmd == 24584
						|| cmd == 34312) {
					int id = recv.getInt("timer_id");
					if (MapData.TimeData.containsKey(id)) {
						MapData.TimeData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536870965);
				} else {
					MapData.TimeData.put(recv.getInt("timer_id"), recv);
					setFeedbackMsg(recv, 268435457, 536870965);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: timeRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************日志处理********************************
	private void logDataRecv(int cmd, JSONObject recv) {
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536871027);
			} else {
				// Each of 4610, 4612, 4614 and 4616 clears one map and refills it from log_array,
				// so those lists replace the cache; 4618 below adds to LogDebugData without
				// clearing it.
				if (cmd == 4610) {
					if (!recv.isNull("log_number")) {
						MapData.LogAllData.clear();
						int count = recv.getInt("log_number");
						JSONArray jsonarray = recv.getJSONArray("log_array");
						for (int i = 0; i < count; i++) {
							JSONObject log_json = jsonarray.getJSONObject(i);
							// The loop index is appended so entries with the same date and time
							// get distinct keys; e.g. date d1 and time t1 at index 2 give d1t12.
							String key_time = log_json.getString("log_date") + log_json.getString("log_time") + i;
							if (key_time != null && key_time.length() > 0) {
								MapData.LogAllData.put(key_time, log_json);
							}
						}
						setFeedbackMsg(recv, 268435457, 536871026);
					}
				} else if (cmd == 4612) {
					if (!recv.isNull("log_number")) {
						MapData.LogAlarmData.clear();
						int count = recv.getInt("log_number");
						JSONArray jsonarray = recv.getJSONArray("log_array");
						for (int i = 0; i < count; i++) {
							JSONObject log_json = jsonarray.getJSONObject(i);
							String key_time = log_json.getString("log_date") + log_json.getString("log_time") + i;
							if (key_time != null && key_time.length() > 0) {
								MapData.LogAlarmData.put(key_time, log_json);
							}
						}
						setFeedbackMsg(recv, 268435457, 536871026);
					}
				} else if (cmd == 4614) {
					if (!recv.isNull("log_number")) {
						MapData.LogSysData.clear();
						int count = recv.getInt("log_number");
						JSONArray jsonarray = recv.getJSONArray("log_array");
						for (int i = 0; i < count; i++) {
							JSONObject log_json = jsonarray.getJSONObject(i);
							String key_time = log_json.getString("log_date") + log_json.getString("log_time") + i;
							if (key_time != null && key_time.length() > 0) {
								MapData.LogSysData.put(key_time, log_json);
							}
						}
						setFeedbackMsg(recv, 268435457, 536871026);
					}
				} else if (cmd == 4616) {
					if (!recv.isNull("log_number")) {
						MapData.LogLoginData.clear();
						int count = recv.getInt("log_number");
						JSONArray jsonarray = recv.getJSONArray("log_array");
						for (int i = 0; i < count; i++) {
							JSONObject log_json = jsonarray.getJSONObject(i);
							String key_time = log_json.getString("log_date") + log_json.getString("log_time") + i;
							if (key_time != null && key_time.length() > 0) {
								MapData.LogLoginData.put(key_time, log_json);
							}
						}
						setFeedbackMsg(recv, 268435457, 536871026);
					}
				} else if (cmd == 4626) {
					// 4626 stores nothing and forwards the reply with its own code.
					setFeedbackMsg(recv, 268435457, 536871282);
				} else if (cmd == 4618
						|| cmd == 33067) {
					if (cmd == 4618) {
						if (!recv.isNull("log_number")) {
							int count = recv.getInt("log_number");
							JSONArray jsonarray = recv.getJSONArray("log_array");
							for (int i = 0; i < count; i++) {
								JSONObject log_json = jsonarray.getJSONObject(i);
								String key_time = log_json.getString("log_date") + log_json.getString("log_time") + i;								
								if (key_time != null && key_time.length() > 0) {
									MapData.LogDebugData.put(key_time, log_json);
								}
							}
							setFeedbackMsg(recv, 268435457, 536871026);
						}
					} else if (cmd == 33067) {
						// A single pushed entry has no index, so a second entry with the same date
						// and time replaces the first.
						String key_time = recv.getString("log_date") + recv.getString("log_time");
						if (key_time != null && key_time.length() > 0) {
							MapData.LogDebugData.put(key_time, recv);
						}
						setFeedbackMsg(recv, 268435457, 536871028);
					}
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: logDataRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			// putOpt skips a null value, so an exception without a message forwards recv with no
			// error field added.
			try {
				recv.putOpt("error", ex.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The parse error is attached under "error" and forwarded, whatever ret says.
			setFeedbackMsg(recv, 268435457, 536871027);
			ex.printStackTrace();
		}
	}

	// ***************************防区处理********************************
	private void defenseRecv(int cmd, JSONObject recv) {
		try {
			// On failure, 28680 posts 536870934, the same code deviceRecv uses for 12296, and
			// every other defense command posts 536870964. The 28674 list stores by defense_id
			// without clearing or posting.
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 28680) {
					setErrorHandle(recv, 536870934);
				} else {
					setErrorHandle(recv, 536870964);
				}
			} else {
				if (cmd == 28674) {
					if (!recv.isNull("defense_count")) {
						int num = recv.getInt("defense_count");
						if (num > 0) {
							JSONArray ja = recv.getJSONArray("defense_array");
							for (int i = 0; i < num; i++) {
								JSONObject defensejson = ja.getJSONObject(i);
								if (setCheckJson(defensejson, "defense_id")) {
									int id = defensejson.getInt("defense_id");
									MapData.DefenseData.put(id, defensejson);
								}
							}
						}
					}
				} else if (cmd == 28680
						|| cmd == 34568) {
					int id = recv.getInt("defense_id");
					if (MapData.DefenseData.containsKey(id)) {
						MapData.DefenseData.remove(id);
					}					
					setFeedbackMsg(recv, 268435457, 536870963);
				} else {
					MapData.DefenseData.put(recv.getInt("defense_id"), recv);
					setFeedbackMsg(recv, 268435457, 536870963);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: defenseRecv JSONException! -- \n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************报警处理********************************
	private void alarmRecv(int cmd, JSONObject recv) {
		try {
			// A ret that is 0, missing or non-numeric enters the failure branch. 34580 goes
			// through setErrorHandle, and other commands post action 268435458 only when ret is
			// present.
			if (recv.optInt("ret", 0) == 0) {
				if (cmd == 34580) {
					setErrorHandle(recv, 536870984);
				} else if (!recv.isNull("ret")) {
					// Screens show this error as a push (BaseActivity.onPopMessage).
					setFeedbackMsg(recv, 268435458, 536870980);
				}
			} else {
				if (cmd == 34579) {
					if (!recv.isNull("alarm_type") && !recv.isNull("alarm_id") && !recv.isNull("alarm_time")) {
						int alarm_type = recv.getInt("alarm_type");
						// alarm_type 0 is only logged; types 1 and 2 are posted with action
						// 268435458 and separate codes; other values are dropped.
						if (alarm_type == 0) {
							System.out.println("-- Alarm Test......--");
						} else if (alarm_type == 1) {
							setFeedbackMsg(recv, 268435458, 536870981);
						} else if (alarm_type == 2) {
							setFeedbackMsg(recv, 268435458, 536870982);
						}
					}
				} else if (cmd == 34580) {
					// 34580 posts only when all four fields are present, reusing code 536870981
					// under action 268435457.
					if (!recv.isNull("picture_id") && !recv.isNull("picture_number")
							&& !recv.isNull("defense_id") && !recv.isNull("video_ip")) {
						
						setFeedbackMsg(recv, 268435457, 536870981);
					}
				} else if (cmd == 28696) {
					if (!recv.isNull("alarm_array") && !recv.isNull("alarm_count")) {
						int num = recv.getInt("alarm_count");
						if (num > 0) {
							JSONArray ja = recv.getJSONArray("alarm_array");
							for (int i = 0; i < num; i++) {
								JSONObject alarmjson = ja.getJSONObject(i);
								if (setCheckJson(alarmjson, "alarm_time")) {
									// Alarms are keyed by alarm_time as a long, so two alarms with
									// the same time keep only the later one.
									long time = alarmjson.optLong("alarm_time");
									MapData.AlarmData.put(time, alarmjson);
								}
							}
							setFeedbackMsg(recv, 268435457, 536870979);
						}
					}
				} else if (cmd == 28757 || cmd == 34645) {
					setFeedbackMsg(recv, 268435457, 536871235);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: alarmRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * 28694 carries one picture block as raw bytes: a 16-byte header of four ints, each converted
	 * by DataProcess.BytesToInt, followed by the payload. 28683 is the completion reply and
	 * reports the name and index that the last block stored in the instance fields, so blocks must
	 * be handled before it.
	 */
	private void imageRecv(int cmd, byte[] data, JSONObject recv) {
		if (cmd == 28694) {
			// 包头为4个int: 总块数、块序号、图片id、图片序号
			byte[] pic_block = new byte[4];
			byte[] pic_block_index = new byte[4];
			byte[] pic_id = new byte[4];
			byte[] pic_index = new byte[4];
			System.arraycopy(data, 0, pic_block, 0, 4);
			System.arraycopy(data, 4, pic_block_index, 0, 4);
			System.arraycopy(data, 8, pic_id, 0, 4);
			System.arraycopy(data, 12, pic_index, 0, 4);
			int picture_block = DataProcess.BytesToInt(pic_block);
			int picture_block_index = DataProcess.BytesToInt(pic_block_index);
			int picture_id = DataProcess.BytesToInt(pic_id);
			int picture_index = DataProcess.BytesToInt(pic_index);
			// A block is written only when the total is positive, its index does not exceed the
			// total and picture_id is not negative; rejected blocks leave the fields unchanged.
			if (picture_block > 0 && picture_block_index <= picture_block
					&& picture_id > -1) {
				// Everything after the header is payload, e.g. a 1040-byte packet yields 1024
				// bytes.
				int length = data.length - 16;
				byte[] pic_data = new byte[length];
				System.arraycopy(data, 16, pic_data, 0, length);
				FileOpreate file_opreate = new FileOpreate();
				// Every block of one picture gets the same name, e.g. picture_id 7 gives p7.jpg.
				String filename = "p" + picture_id + ".jpg";
				mPicName = filename;
				mPicIndex = picture_index;
				file_opreate.writeFile(file_opreate.getPicPath(), filename,
						pic_data);
			}
		} else if (cmd == 28683) {
			// A reply without ret posts nothing.
			if (!recv.isNull("ret")) {
				int ret = recv.optInt("ret", 0);
				if (ret == 1) {
					// On success, a new object holding only pic_name and pic_index is posted
					// instead of the reply. If no block was written, put with a null value leaves
					// pic_name out, and pic_index is -1.
					JSONObject pic_json = new JSONObject();
					try {
						pic_json.put("pic_name", mPicName);
						pic_json.put("pic_index", mPicIndex);
					} catch (JSONException ex) {
						System.out.println("-- Error: imageRecv JSONException:" + ex);
					}
					System.out.println("Command.OK mPicName:"
							+ mPicName);
					System.out.println("Command.OK mPicIndex:"
							+ mPicIndex);
					setFeedbackMsg(pic_json, 268435457, 536870983);
				} else {
					System.out.println("-- Error Alarm Picture download fail! --");
					setFeedbackMsg(recv, 268435457, 536870984);
				}
			}
		}

	}

	// ***************************彩信处理********************************
	private void mmsPhoneRecv(int cmd, JSONObject recv) {
		try {
			// Numbers are keyed by the phone string. Every edit posts 536870985, the code
			// alarmPhoneRecv also uses, and failures share 536870992 with it.
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870992);
			} else {
				if (cmd == 28738) {
					if (!recv.isNull("list_count") && !recv.isNull("mms_phones_array") ) {
						int count = recv.optInt("list_count");
						if (count > 0) {
							JSONArray jsonarray = recv.getJSONArray("mms_phones_array");
							for (int i = 0; i < count; i++) {
								JSONObject mmsjson = jsonarray.getJSONObject(i);
								String str_phone = mmsjson.optString("mms_phone");
								MapData.MmsNumberData.put(str_phone, mmsjson);
							}
						}
						setFeedbackMsg(recv, 268435457, 536870985);
					}
					// Runs whenever the list reply succeeds, even without a list; a missing
					// country_code resets it to 86.
					UserData.CountryCode = recv.optString("country_code", "86");
				} else if (cmd == 28708) {
					String str_phone = recv.optString("mms_phone");
					MapData.MmsNumberData.put(str_phone, recv);
					setFeedbackMsg(recv, 268435457, 536870985);
				} else if (cmd == 28771) {
					// An edit removes the old key and stores a new object holding only
					// country_code and the new phone, dropping any other fields the old record
					// had.
					MapData.MmsNumberData.remove(recv.optString("mms_old_phone"));
					String str_phone = recv.optString("mms_new_phone");
					String str_country = recv.optString("country_code");
					JSONObject new_json = new JSONObject();
					new_json.put("country_code", str_country);
					new_json.put("mms_phone", str_phone);
					MapData.MmsNumberData.put(str_phone, new_json);

					setFeedbackMsg(recv, 268435457, 536870985);
				} else if (cmd == 28710) {
					MapData.MmsNumberData.remove(recv.optString("mms_phone"));
					setFeedbackMsg(recv, 268435457, 536870985);
				} else if (cmd == 28748) {
					// These commands store nothing; each forwards the reply with its own code.
					setFeedbackMsg(recv, 268435457, 536871241);
				} else if (cmd == 28746) {
					setFeedbackMsg(recv, 268435457, 536871497);
				} else if (cmd == 28744) {
					setFeedbackMsg(recv, 268435457, 536871753);
				} else if (cmd == 34581) {
					setFeedbackMsg(recv, 268435457, 536872265);
				} else if (cmd == 28750) {
					setFeedbackMsg(recv, 268435457, 536872009);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: mmsPhoneRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ***************************告警短信处理********************************
	private void alarmPhoneRecv(int cmd, JSONObject recv) {
		try {
			// Mirrors mmsPhoneRecv for alarm numbers in AlarmNumberData, with the same codes and
			// the same country code default.
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870992);
			} else {
				if (cmd == 28736) {
					if (!recv.isNull("list_count") && !recv.isNull("alarm_phones_array") ) {
						int count = recv.optInt("list_count");
						if (count > 0) {
							JSONArray jsonarray = recv.getJSONArray("alarm_phones_array");
							for (int i = 0; i < count; i++) {
								JSONObject mmsjson = jsonarray.getJSONObject(i);
								String str_phone = mmsjson.optString("alarm_phone");
								MapData.AlarmNumberData.put(str_phone, mmsjson);
							}
						}
						setFeedbackMsg(recv, 268435457, 536870985);
					}
					UserData.CountryCode = recv.optString("country_code","86");
				}else if (cmd == 28704) {
					String str_phone = recv.optString("alarm_phone");
					MapData.AlarmNumberData.put(str_phone, recv);
					setFeedbackMsg(recv, 268435457, 536870985);
				} else if (cmd == 28769){
					
					MapData.AlarmNumberData.remove(recv.optString("alarm_old_phone"));
					String str_phone = recv.optString("alarm_new_phone");
					String str_country = recv.optString("country_code");
					JSONObject new_json = new JSONObject();
					new_json.put("country_code", str_country);
					new_json.put("alarm_phone", str_phone);
					MapData.AlarmNumberData.put(str_phone, new_json);
					setFeedbackMsg(recv, 268435457, 536870985);
				}else if (cmd == 28706){
					MapData.AlarmNumberData.remove(recv.optString("alarm_phone"));
					setFeedbackMsg(recv, 268435457, 536870985);
				}

			}

		} catch (JSONException ex) {
			System.out.println("-- Error: alarmPhoneRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	// **************************************************************

	/**
	 * 把返回的json打包后发送给主线程
	 */
	private void setFeedbackMsg(JSONObject recv, int action, int msgtype) {
		// Builds a fresh Packet on every call, shadowing the field, so each posted message owns
		// its packet. The state is set to the message code, and the action and code also travel as
		// message arguments.
		Packet mPackt = new Packet();
		mPackt.setRecvJson(recv); // 返回的数据集
		mPackt.setState(msgtype);
		mHandler.SendMessageToMainHandler(action, msgtype, mPackt);
	}

	/**
	 * Posts only when ret is present and equals 0. Callers enter on optInt's default, so for a
	 * reply with no ret, getInt throws here and the exception is logged with no message posted.
	 */
	private void setErrorHandle(JSONObject recv, int msgtype) {
		try {
			if (recv.getInt("ret") == 0) // 命令执行失败
			{
				setFeedbackMsg(recv, 268435457, msgtype);
			}
		} catch (JSONException ex) {
			System.out.println("-- Error:DataAnalysis setErrorHandle JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// ************************** 按设备编码添加新设备 *************************
	private void newDeviceTypeRecv(JSONObject recv, boolean isNewNotice, boolean isLastOne) {
		// Sorts a record known only by device_code into devices, remotes or defense zones by
		// device_type; codes of zero or below and unlisted types store nothing. Unlike
		// newDeviceStateRecv, it never appends to RoomDataList, and type 141 counts as a device
		// here but not there.
		try {
			int code = recv.getInt("device_code");
			if (code > 0) {
				int type = recv.getInt("device_type");
				if (type == 129 || type == 148 || type == 130 || type == 131
						|| type == 135 || type == 145 || type == 144
						|| type == 137 || type == 141) { // 设备
					MapData.DeviceData.put(code, recv);
					if (isNewNotice) {
						setFeedbackMsg(recv, 268435457, 536871201);
					}
				} else if (type == 134) { // 遥控器
					setDeviceConvetToRemote(recv);
					if (isNewNotice) {
						setFeedbackMsg(recv, 268435457, 536871272);
					}
				} else if (type == 133 || type == 136 || type == 138
						|| type == 139 || type == 140 || type == 142
						|| type == 143) {// 防区
					MapData.DefenseData.put(code, recv);
					if (isNewNotice) {
						setFeedbackMsg(recv, 268435457,
								536871219);
					}
				}
			}
			// Bulk mode posts the defense, remote and device list codes once, after the last coded
			// entry, and does so even if that entry's code or type caused it to be skipped.
			if (!isNewNotice && isLastOne) {
				setFeedbackMsg(recv, 268435457, 536870963);
				setFeedbackMsg(recv, 268435457, 536871016);
				setFeedbackMsg(recv, 268435457, 536870945);
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: DeviceTypeRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
		}
	}

	// 按设备编码更新设备状态
	private void newDeviceStateRecv(JSONObject recv) {
		// Handles a state push for a device that has no id. Devices are stored and appended to
		// RoomDataList, remotes are rebuilt as minimal records, and defense zones are stored, each
		// posting its own code. Other types and non-positive codes are ignored.
		try {
			int code = recv.getInt("device_code");
			if (code > 0) {
				int type = recv.getInt("device_type");
				if (type == 129 || type == 148  || type == 130 || type == 131
						|| type == 135 || type == 145 || type == 144
						|| type == 137) { // 设备
					MapData.DeviceData.put(code, recv);
					MapData.RoomDataList.add(recv);
					setFeedbackMsg(recv, 268435457, 536870948);
				} else if (type == 134) { // 遥控器
					setDeviceConvetToRemote(recv);
					setFeedbackMsg(recv, 268435457, 536871016);
				} else if (type == 133 || type == 136 || type == 138
						|| type == 139 || type == 140 || type == 142
						|| type == 143){  // 防区
					MapData.DefenseData.put(code, recv);
					setFeedbackMsg(recv, 268435457, 536871220);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: newDeviceStateRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
		}
	}

	/**
	 * 以设备编码为键, 把设备数据转换为遥控器数据
	 * */
	public void setDeviceConvetToRemote(JSONObject recv) {
		// Only rc_id and rc_code are kept: every other field of the device record is dropped, and
		// any earlier remote under the same code is replaced. If either field is missing, the
		// exception leaves RemoteData untouched.
		JSONObject jo = new JSONObject();
		try {
			int code = recv.getInt("device_code");
			int id = recv.getInt("device_id");
			jo.put("rc_id", id);
			jo.put("rc_code", code);
			MapData.RemoteData.put(code, jo);
		} catch (JSONException e) {
			System.out.println("-- Error: setDeviceConvetToRemote JSONException! --\n" + recv);
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/** - 防区布防处理 - */
	private void defenseStateRecv(int cmd, JSONObject recv) {
		// Only updates the state of zones already in DefenseData. The list commands use
		// defense_count when present and otherwise the array length, and they post 536870963 only
		// when defense_array exists.
		try {
			if (recv.optInt("ret", 0) == 0) {
				setErrorHandle(recv, 536870964);
			} else {
				if (cmd == 28682 || cmd == 34570) {
					if (!recv.isNull("defense_array")) {
						JSONArray jsonarray = recv.getJSONArray("defense_array");
						int count;
						if (!recv.isNull("defense_count")) {
							count = recv.getInt("defense_count");
						} else {
							count = jsonarray.length();
						}
						// A defense_count larger than the array makes getJSONObject throw; zones
						// updated before that keep their new state, and no message is posted.
						for (int i = 0; i < count; i++) {
							JSONObject defensejson = jsonarray.getJSONObject(i);
							resetDefenseState(defensejson);
						}
						setFeedbackMsg(recv, 268435457, 536870963);
						return;
					}
				} else if (cmd == 28690
						|| cmd == 34578) {
					resetDefenseState(recv);
					setFeedbackMsg(recv, 268435457, 536870963);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: defenseStateRecv JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Changes the stored object in place, so any holder of that JSONObject sees the new
	 * defense_state; ids not yet cached are ignored.
	 */
	private void resetDefenseState(JSONObject recv) {
		try {
			if (!recv.isNull("defense_id") && !recv.isNull("defense_state")) {
				int id = recv.getInt("defense_id");
				if (MapData.DefenseData.containsKey(id)) {
					JSONObject oldjson = MapData.DefenseData.get(id);
					oldjson.put("defense_state", recv.getInt("defense_state"));
					MapData.DefenseData.put(id, oldjson);
				}
			}
		} catch (JSONException ex) {
			System.out.println("-- Error: resetDefenseState JSONException! --\n" + recv);
			System.out.println("-- Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * operation :判断数据是否符合规定 id : 数据对应的id
	 */
	public boolean setCheckJson(JSONObject recv, String id) {
		// Accepts any id of -1 or above, so callers that must exclude -1 check it again. A missing
		// or null field returns false, and a value getInt cannot read as a number is logged and
		// also returns false.
		boolean bCheck = false;
		try {
			if (recv.isNull(id)) {
				return false;
			}

			int dev_id = recv.getInt(id);
			if (dev_id >= -1)
				bCheck = true;
		} catch (JSONException e) {
			System.out.println("-- Error: setCheckJson JSONException! --\n" + recv);
			System.out.println("-- Error: " + e.getMessage());
		}
		return bCheck;
	}

	/**
	 * 截取第一个0之前的字节; 没有0时返回空数组
	 */
	public byte[] checkByte(byte[] bis) {
		// j stays 0 both when no zero byte exists and when the first byte is zero, so both cases
		// give an empty array; e.g. bytes 65 66 0 67 give 65 66.
		int j = 0;
		for (int i = 0; i < bis.length; i++) {
			if (0 == (bis[i])) {
				j = i;
				break;
			}
		}
		byte[] buffer = new byte[j];
		for (int u = 0; u < j; u++) {
			buffer[u] = bis[u];
		}
		return buffer;
	}
}
