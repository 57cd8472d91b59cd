/*
 * Decodes server packets into player, entity, NPC, trade and chat state, and drives local hero
 * movement and number drawing. Each handle method reads its fields from a PacketReader in the
 * exact order the server writes them, so reordering any read shifts every later field. The
 * handlers share the static player, the PlayerManager singleton and the panel fields, and they
 * switch screens by assigning gameState. Movement works in 32-pixel tiles: stepAlongRoute consumes
 * the Camera route a few pixels per call, while NPC moves use a position of tile*16+offset.
 */
package unnamed;

public class GameEngine {
	static int cellWidth2 = 178;
	static int dragStartY = 347;

	public static boolean soundEnabled;
	public static int gameState;
	public static MainCanvas connection;
	public static int boxWidth = 370;
	public static int mapHudY = 413;
	public static int altHudY = 413;
	public static int bagPanelX = 300;
	public static int bagPanelY = 413;
	public static int CODE_RETRY = 130;
	public static int CODE_SWITCH = 134;
	public static int zeroOffset = 0;
	public static int btnTradeX = 194;
	public static int btnRankX = 530;
	public static int btnSettingX = 413;
	public static int btnBangY = 413;
	public static int btnBagY = 737;
	public static int btnHelpX = 194;
	public static int altScreenWidth = 737;
	public static int arrowY = 130;
	public static int clientVersion = 737;
	public static int footerHeight = 130;
	public static int bannerWidth = 737;

	public static int altScreenHeight = 737;

	public int focusY;
	public int pageCount;
	public boolean visible;

	public static int tickCounter;
	public static PlayerData player;
	Image transitionScreen;
	public static byte[] sendBuffer;

	public static Image backImage2;
	public static int npcCount;
	/**
	 * Panel whose showTip reports service activation; handleServiceToggle only uses it when it is
	 * non-null.
	 */
	private BackPackWidget battleTask;
	private BattleScreen battleScreen;
	/**
	 * Receives every chat and channel line, in extended or plain form depending on
	 * MainCanvas.customLoginEnabled.
	 */
	private Inventory battleHandler;
	private ActivityPanel confirmDialog;
	private DialogScreen dialogScreen;

	private BangWindow bangTask;
	public PetShowPanel arenaView;
	public InputHandler chatPanel2;
	/**
	 * Cleared when an action-5 packet makes the local player a team leader.
	 */
	private boolean awaitingReply;
	private NearPlayerPanel rankScreen;
	/**
	 * The open trade window, or null when no trade is running; trade packets that need it are
	 * dropped while it is null.
	 */
	private TradeWindow battleScreen2;
	/**
	 * Selects which panel consumes a panel packet: 0 near players, 1 chatPanel2, 2 BangWindow.
	 */
	private int activeIndex;
	/**
	 * targetX, savedX and savedY are handed to walkTo when the route has to be rebuilt.
	 */
	private int targetX;
	private int savedX;
	private int savedY;
	/**
	 * Holds the waypoint queue plus remaining pixels and direction for the current leg of
	 * stepAlongRoute.
	 */
	public Camera mapView; // 角色移动路径
	public int subState;
	public Image background;
	public Image barImage2;
	public Image[] frames;
	public byte[] fileBuffer;
	public Image cachedImageB;
	public int count;
	/**
	 * Here it means the timeout prompt is on screen, not that a load is running.
	 */
	public boolean loading;

	private void handleTradeMessage(PacketReader reader) {
// 交易消息
		byte tradeType = reader.readByte(); // 交易消息类型
		if (tradeType == 1) {
// 请求
			int reqId = reader.readInt(); // 触发请求玩家ID
			String reqName = reader.readString();
			byte flags = reader.readByte();
			byte reqLevel = reader.readByte(); // 玩家等级
			// Flag 0 labels the requester as a player, any other value as official.
			if (flags == 0) {
// 玩家
				showChat(1, reqId, "【[c1]玩家[c0]】" + "【" + reqName + "," + reqLevel + "级】" + "请求和你交易?");
			} else {
// 官方
				showChat(1, reqId, "【[c1]官方[c0]】" + "【" + reqName + "," + reqLevel + "级】" + "请求和你交易?");
			}
		} else if (tradeType != 2) {
			if (tradeType == 3) {
// 取消
				addText("对方取消交易");
				battleScreen2 = null;
				resetState2();
			} else if (tradeType == 4) {
				// The payload lists both traders; the first id that is not the local player opens
				// the dialog and the loop stops.
				for (int loop = 0; loop < 2; loop++) {
					int playerId = reader.readInt();
					String junk = reader.readString();
					if (playerId != player.id) {
						openDialog(playerId, junk);
						break;
					}
				}
				if (reader.readByte() == 1) {
					return;
				}
			} else if (tradeType == 5) {
				// Sub-byte 0 carries one item slot, anything else carries the money offer.
				if (reader.readByte() == 0) {
					byte status = reader.readByte();
					byte format = reader.readByte();
					byte grid = reader.readByte();
					byte slot = reader.readByte();
					short itemCount = reader.readShort(); // 数量
					if (battleScreen2 != null) {
						battleScreen2.setItem(status, format, grid, itemCount, slot);
					}
				} else {
					int money = reader.readInt();
					if (battleScreen2 != null) {
						battleScreen2.setMoney(money);
					}
				}
			} else if (tradeType == 6) {
				if (battleScreen2 != null) {
					battleScreen2.confirm();
				}
			} else if (tradeType == 7) {
				byte result = reader.readByte();
				// The window is closed and state reset whether or not the result was 1; only the
				// success text depends on it.
				if (result == 1) {
					addText("交易成功");
				}
				battleScreen2 = null;
				resetState2();
			}
		}
	}

	private void handleStatUpdate(PacketReader reader) {
// 属性更新
		byte actionType = reader.readByte();
		int statType = reader.readByte(); // 属性类型
		int statValue = reader.readInt(); // 属性值
		switch (statType) {
		case 1:
			player.setSpeed(statValue);
			break;
		case 4:
			player.setAttack(statValue);
			break;
		case 5:
			player.setHitRate(statValue);
			break;
		case 6:
			player.setOuterPower(statValue);
			break;
		case 7:
			player.setInnerPower(statValue);
			break;
		case 8:
			if (actionType == 1) {
				player.setLevel(statValue);
			}
			break;
		case 9:
			player.setMinAttack(statValue);
			break;
		case 10:
			player.setMaxAttack(statValue);
			break;
		case 11:
			player.setMinInnerAttack(statValue);
			break;
		case 12:
			player.setMaxInnerAttack(statValue);
			break;
		case 13:
			player.setCritical(statValue);
			break;
		case 14:
			player.setPhysicalDefense(statValue);
			break;
		case 15:
			player.setInnerDefense(statValue);
			break;
		case 16:
			player.setElementAttack(1, statValue);
			break;
		case 17:
			player.setElementAttack(2, statValue);
			break;
		case 18:
			player.setElementAttack(3, statValue);
			break;
		case 19:
			player.setElementAttack(4, statValue);
			break;
		case 20:
			player.setElementAttack(5, statValue);
			break;
		case 21:
			player.setElementResistance(1, statValue);
			break;
		case 22:
			player.setElementResistance(2, statValue);
			break;
		case 23:
			player.setElementResistance(3, statValue);
			break;
		case 24:
			player.setElementResistance(4, statValue);
			break;
		case 25:
			player.setElementResistance(5, statValue);
			break;
		case 26:
			player.setHp(statValue);
			break;
		case 27:
			player.setLife(statValue);
			break;
		case 28:
			player.setMaxHp(statValue);
			break;
		case 29:
			player.setMp(statValue);
			break;
		case 30:
			player.setMaxMp(statValue);
			break;
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
			PlayerData data = player;
			// Stats 33 to 38 become skill indexes 0 to 5, so 35 writes skill point 2.
			statType -= 33;
			data.setSkillPoint(statType, statValue);
			break;
		case 39:
			player.setHealing(statValue);
			break;
		case 40:
			player.setBankMoney(statValue);
			break;
		case 41:
			player.setExtraPoints(statValue);
			break;
		case 42:
			player.setExtraValue(statValue);
			break;
		case 43:
			player.setDeathProtection(statValue);
			break;
		case 44:
			player.updateMoney(statValue);
			break;
		case 45:
			// 切换时清除对应的服务时间
			switch (statValue) {
			case 0:
				player.setServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			case 1:
				player.setBankServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			case 2:
				player.setPetServiceTime(0, 0);
				player.setServiceMode(statValue);
				break;
			default:
				player.setServiceMode(statValue);
			}
			break;
		case 46:
			player.setServiceMode(statValue);
			break;
		case 47:
// Get new Chest
			player.chestTime = statValue;
			// The local receive time is stored beside the value so the countdown can later be
			// measured from this moment.
			player.chestTimeReceived = System.currentTimeMillis();
			Tools.debugLog("ge,Get new Chest time:" + statValue);
			break;
		case 48:
			player.setLabel(statValue == 0 ? null : "");
			break;
		case 49:
			player.controlMode = (byte) statValue;
			// updateMoney(0) runs after the control mode changes.
			player.updateMoney(0);
			break;
		}
	}

	private void handleServiceToggle(PacketReader reader) {
// 服务时间开关
		byte family = reader.readByte();
		byte serviceType = reader.readByte(); // 服务类型
		// The server sends an absolute end time in seconds; subtracting local seconds gives the
		// time left, so an end of now+1000 yields 1000.
		int endTime = reader.readInt() - (int) (System.currentTimeMillis() / 1000l); // 剩余秒数
		switch (family) {
		case 1:
			player.setServiceTime(serviceType, endTime);
			break;
		case 2:
			player.setBankServiceTime(serviceType, endTime);
			// The tip is shown only when that panel is open; the service time is stored either
			// way.
			if (battleTask != null) {
				battleTask.showTip("开启成功,请找钱庄老板查看。");
			}
			break;
		case 3:
			player.setPetServiceTime(serviceType, endTime);
			if (battleTask != null) {
				battleTask.showTip("开启成功,请找宠物仙子查看。");
			}
			break;
		default:
			break;
		}
	}

	private void handleDuelRequest(PacketReader reader) {
// 切磋请求
		if (reader.readByte() == 1) {
			int partnerId = reader.readInt();
			String partner = reader.readString();
			showChat(2, partnerId, partner + "要求和你切磋,是否同意?");
		}
	}

	private void handleSystemMessage(PacketReader reader) {
// 系统消息
		addText(reader.readString());
	}

	private void handlePkRequest(PacketReader reader) {
// PK请求
		int attackerId = reader.readInt();
		String attackerName = reader.readString();
		showChat(8, attackerId, attackerName + "请求和你PK?");
	}

	private void handleInfoMessage(PacketReader reader) {
// 信息消息
		showChatInput(reader.readString());
	}

	private void handleWarningMessage(PacketReader reader) {
// 警告消息
		String alertMsg = reader.readString();
		addChatLine(alertMsg);
	}

	private void handleChatMessage(PacketReader reader) {
// 聊天消息
		boolean hasFlag = true;
		String chatContent = reader.readString();
		// hasFlag ends true only when the trailing byte is exactly 1.
		if (reader.readByte() != 1) {
			hasFlag = false;
		}
		battleHandler.setLastMessage(chatContent);
		if (MainCanvas.customLoginEnabled) {
			// Chat lines go to channel 6 with sender id -1 and no name.
			battleHandler.addExtendedMessage(6, -1, null, chatContent, false, 0, false, hasFlag);
		} else {
			battleHandler.addMessage(6, -1, null, chatContent, false, hasFlag);
		}
	}

	private void handleEntityList(PacketReader reader) {
// 对象列表
		byte count = reader.readByte(); // 对象数量
		// count is a signed byte, so at most 127 entries are processed.
		for (int i = 0; i < count; i++) {
// 一个对象
			int playerId = reader.readInt(); // 对象ID
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			byte followers;
			boolean hasFollowers;
			// Despite its name, true means a follower count and follower ids come next.
			boolean streamEnded = reader.readByte() == 1; // 是否还有子对象
			if (streamEnded) {
				followers = reader.readByte(); // 子对象数量
				hasFollowers = true;
			} else {
				hasFollowers = false;
				followers = 0;
			}
// 添加到管理器
			if (PlayerManager.getInstance(this).isFull(followers + 1)) {
// 添加失败
				return;
			}
			PlayerManager.getInstance(this).addPlayer(playerId, dir, x, y);
			if (!hasFollowers) {
// 没有子对象
				continue;
			}
// 有子对象队列
			PlayerEntity parent = PlayerManager.getInstance(this).getPlayer(playerId);
			if (parent == null) {
				return;
			}
			// Members are cleared first so the follower list from this packet replaces any older
			// one.
			parent.clearMembers();
			for (int j = 0; j < followers; j++) {
				int followerId = reader.readInt();
				// A follower that is the local player is added as the real player object instead
				// of a new CharSlot.
				if (followerId == player.getId()) {
					parent.addMember(player);
				} else {
					CharSlot slot = new CharSlot(this, followerId);
					PlayerManager.getInstance(this).addFollower(followerId, slot);
					parent.addMember(slot);
				}
			}
		}
	}

	private void handleEntityMove(PacketReader reader) {
// 角色移动
		int entityId = reader.readInt();
		byte dir = reader.readByte();
		byte distance = reader.readByte();
		// Moves of the local player are ignored here because local movement is driven on the
		// client.
		if (entityId != player.getId()) {
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				// distance is in tiles and walk takes pixels, so 3 tiles become 96.
				entity.walk(dir, distance * 32);
			}
		}
	}

	private void handleEntityAction(PacketReader reader) {
// 角色动作
		byte actionType = reader.readByte(); // 动作类型

		// Action types: 1 clear team, 2 and 7 join a leader, 3 hand over leadership, 4 disband, 5
		// promote inside a team, 6 place a lone entity.
		if (actionType == 1) {
			int entityId = reader.readInt();
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				entity.clearMembers();
			}
		} else if (actionType == 2) {
			int attackerId = reader.readInt();
			int targetId = reader.readInt();
			PlayerEntity attacker = PlayerManager.getInstance(this).getPlayer(attackerId);
			// Joining only proceeds when the leader exists and can lead and the target exists;
			// otherwise the position bytes stay unread.
			if (attacker == null || !attacker.canLead()) {
				return;
			}
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(targetId);
			if (target == null) {
				return;
			}
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			attacker.addMember(target);
			// The local player's position is not overwritten from the server.
			if (attackerId != player.getId()) {
				attacker.setLocation(dir, x, y);
			}
		} else if (actionType == 3) {
			int targetEntityId = reader.readInt();
			int previousId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity targetEntity = PlayerManager.getInstance(this).getPlayer(previousId);
			PlayerEntity loopEntity = PlayerManager.getInstance(this).getPlayer(targetEntityId);
			if (targetEntity != null) {
				// The old leader is snapped to the sent position and loses its leader flag before
				// leaving its team.
				if (targetEntity.leader) {
					targetEntity.setLocation(dir, x, y);
					targetEntity.leader = false;
				}
				if (targetEntity.team != null) {
					targetEntity.leaveTeam();
				} else {
					targetEntity.targetId = 0;
				}
			}
			if (loopEntity != null) {
				loopEntity.leader = true;
				loopEntity.targetId = 0;
				if (loopEntity.team != null) {
					// 把新队长换到队伍首位
					for (int i = 1; i < loopEntity.team.size; i++) {
						if (loopEntity.id == loopEntity.team.members[i].id) {
							PlayerEntity temp = loopEntity.team.members[0];
							loopEntity.team.members[0] = loopEntity;
							loopEntity.team.members[i] = temp;
							break;
						}
					}
				} else {
					loopEntity.clearMembers();
				}
			}
		} else if (actionType == 4) {
			int entityId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity != null) {
				if (entityId != player.getId()) {
					entity.setLocation(dir, x, y);
				}
				entity.disbandTeam();
			}
			// The local player's follow target is cleared when it is the entity that disbanded.
			if (entityId == player.targetId) {
				player.targetId = 0;
			}
		} else if (actionType == 5) {
			int entityId = reader.readInt();
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y

			PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
			if (entity == null || entity.team == null) {
				return;
			}
			entity.team.members[0].leader = false;
			entity.leader = true;
			entity.targetId = 0;
			// The old leader at index 0 is copied into the new leader's former slot, and the new
			// leader then takes index 0.
			for (int loop = 1; loop < entity.team.size; loop++) {
				if (entity.team.members[loop].id == entity.id) {
					entity.team.members[loop] = entity.team.members[0];
				}
			}
			entity.team.members[0] = entity;
			if (entity.id == player.id) {
				awaitingReply = false;
			}
			entity.setLocation(dir, x, y);
		} else if (actionType == 6) {
			int totalCount = reader.readInt();
			int targetId = reader.readInt(); // 对象ID
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(targetId);
			if (target == null) {
				return;
			}
			if (target.team != null) {
				target.leaveTeam();
			}
			target.placeAt(dir, x, y);
			// The first int of this action is stored as the entity's target id after it is placed.
			target.targetId = totalCount;
		} else if (actionType == 7) {
			int loopCount = reader.readInt();
			int attackerId = reader.readInt();
			byte dir = reader.readByte();
			byte x = reader.readByte();
			byte y = reader.readByte();
			PlayerEntity attacker = PlayerManager.getInstance(this).getPlayer(loopCount);
			if (attacker == null || !attacker.canLead()) {
				return;
			}
			PlayerEntity target = PlayerManager.getInstance(this).getPlayer(attackerId);
			if (target == null) {
				return;
			}
			attacker.addMember(target);
			if (loopCount != player.getId()) {
				attacker.setLocation(dir, x, y);
			}
		}
	}

	private void handleEntitySpawn(PacketReader reader) {
// 出现对象
		int entityId = reader.readInt();
		// A spawn for the local player is ignored before any further field is read.
		if (entityId == player.getId()) {
			return;
		}
		byte isPresent = reader.readByte(); // 是否在场 1在 0不在
		if (isPresent == 1) { // 在场出现
			byte dir = reader.readByte(); // 朝向
			byte x = reader.readByte(); // 位置x
			byte y = reader.readByte(); // 位置y
			PlayerManager.getInstance(this).addPlayer(entityId, dir, x, y);
			byte flag = reader.readByte(); // 是否包含追随者 0无 1有
			if (flag == 1) {
				PlayerEntity entity = PlayerManager.getInstance(this).getPlayer(entityId);
				if (entity != null) {
					entity.clearMembers();
					int followerCount = reader.readByte(); // 追随者数量
					for (int i = 0; i < followerCount; i++) {
						int followerId = reader.readInt();
						CharSlot follower = new CharSlot(this, followerId);
						PlayerManager.getInstance(this).addFollower(followerId, follower);
						entity.addMember(follower);
					}
				}
			}
		} else {
			// isPresent other than 1 means the entity left, so it is removed.
			PlayerManager.getInstance(this).removePlayer(entityId);
		}
	}

	private void handlePanelPacket(PacketReader reader) {
// 面板
		cancelWait();
		// With index 0 a NearPlayerPanel is only built when none exists and gameState is not 5;
		// otherwise the payload is ignored.
		if (activeIndex == 0) {
			if (gameState != 5) {
				if (rankScreen == null) {
					rankScreen = new NearPlayerPanel(this);
					rankScreen.load(reader);
					rankScreen.show(0);
					gameState = 10;
				}
			}
		} else if (activeIndex == 1) {
			chatPanel2.loadPanel(reader);
		} else if (activeIndex == 2) {
			// The BangWindow is reused across packets and reloaded each time.
			if (bangTask == null) {
				bangTask = new BangWindow(this);
			}
			bangTask.load(reader);
			gameState = 16;
		}
	}

	private void handleItemNames(PacketReader reader) {
// 物品ID-NAME
		byte totalCount = reader.readByte();
		// The count is a signed byte, so one packet names at most 127 items.
		for (int difId = 0; difId < totalCount; difId++) {
			short itemId = reader.readShort();
			String name = reader.readString();
			player.setItemName(itemId, name);
		}
	}

	private void handleTextPacket(PacketReader reader) {
		String name = reader.readString();
		String phone = reader.readString();
		String qq = reader.readString();
		String url = reader.readString();
		String unused = reader.readString();
		sendStringsRequest(name, phone, qq, url, unused);
	}

	private void handleDialogPacket(PacketReader reader) {
// Open dialog
		sendRequest(reader.readByte(), reader.readString(), reader);
	}

	private void handleItemUpdate2(PacketReader reader) {
// 更新物品属性
		byte updateType = reader.readByte(); // 更新类型
		short itemId = reader.readShort(); // 物品ID
		// Type 0 refreshes, 1 renames, 2 removes; other types consume only the id.
		if (updateType == 0) {
			player.updateItem(itemId);
		} else if (updateType == 1) {
			String location = reader.readString();
			player.setItemName(itemId, location);
		} else if (updateType == 2) {
			player.removeItem(itemId);
		}
	}

	private void handleEquipUpdate(PacketReader reader) {
		byte bagType = reader.readByte();
		byte itemIndex = reader.readByte();
		short weaponId = reader.readShort();
		// An id of 0 means the slot is empty, so no item record follows.
		if (weaponId != 0) {
			Item weapon;
			if (bagType == 0) {
				weapon = player.getBagItem(itemIndex);
			} else {
				weapon = player.getEquipItem(itemIndex);
			}
			if (weapon != null) {
				readPlayerRecord(weapon, reader);
			}
		}
	}

	private void handleChannelMessage(PacketReader reader) {
// 频道消息
		boolean gender = true;
		// The reader is rewound to offset 0 so the channel byte is read from the start of the
		// payload.
		reader.setPosition(0);
		byte channelType = reader.readByte(); // 频道类型
		int fromId = reader.readInt(); // 发送人ID
		String fromName = reader.readString(); // 发送人名称
		String msg = reader.readString(); // 消息内容
		if (MainCanvas.customLoginEnabled) {
			// isVip is true only when the byte is 1; these two extra fields are read only in
			// extended mode.
			boolean isVip = reader.readByte() != 1 ? false : gender;
			byte uId = reader.readByte();
			battleHandler.addExtendedMessage(channelType, fromId, fromName, msg, isVip, uId, false, false);
		} else {
			battleHandler.addMessage(channelType, fromId, fromName, msg, false, false);
		}
		// Channel 5 lines are also copied to the battle screen, and channel 2 lines show as a
		// speech bubble over the sender.
		if (channelType == 5 && battleScreen != null) {
			battleScreen.addMessage(fromId, fromName, msg);
		}
		if (channelType == 2) {
			PlayerEntity p = PlayerManager.getInstance(this).getPlayer(fromId);
			if (p != null) {
				p.say(msg);
			}
		}
	}

	private void handleModeSet(PacketReader reader) {
// 模式设置
		focusY = reader.readByte();
	}

	private void handleQueryHot(PacketReader reader) {
		Tools.debugLog("<GameEngine>recvQueryHot:");
		// In states 6, 0, 3, 26, 20 and 21 the list opens as a hot list in a new DialogScreen
		// (state 19); anywhere else it opens the mail panel (state 13).
		if (gameState != 6 && gameState != 0 && gameState != 3 && gameState != 26 && gameState != 20 && gameState != 21) {
			Tools.debugLog("ge go mail ----");
			chatPanel2.openMail(reader);
			gameState = 13;
		} else {
			dialogScreen = new DialogScreen(this);
			gameState = 19;
			dialogScreen.loadHotList(reader);
		}
	}

	private void checkLoadTimeout() {
// 加载超时检查
		if (!loading) {
			if (hasFlag(262144)) {
				DialogPanel.getInstance().showMessage("加载时间太长, 是否退出?");
				loading = true;
			}
			return;
		}
		Choice currentSelection = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
		// Choice 2 returns to the account connection, choice 1 dismisses the prompt; any other
		// value keeps polling on later calls.
		if (currentSelection.value == 2) {
			loading = false;
			connection.resetToAccountConnect();
		} else if (currentSelection.value == 1) {
			loading = false;
		}
	}

	private void handleShopOpen(PacketReader reader) {
		dialogScreen = null;
		// A fresh DialogScreen replaces any previous one each time a shop opens.
		dialogScreen = new DialogScreen(this);
		gameState = 20;
		dialogScreen.loadShop(reader);
	}

	private void handleTradeOpen(PacketReader reader) {
		dialogScreen = null;
		dialogScreen = new DialogScreen(this);
		gameState = 21;
		dialogScreen.loadTrade(reader);
	}

	private boolean canOpenMenu() {
// 是否可以打开某个菜单
		if (!isFlagEnabled(4096, true) && !hasFlag(4096) && !isSwipeUp() && !checkSwipeUp()) {
			if (!isFlagEnabled(8192, true) && !hasFlag(8192) && !isSwipeLeft() && !checkSwipeLeft()) {
				if (!isFlagEnabled(16384, true) && !hasFlag(16384) && !isSwipeRight() && !checkSwipeRight()) {
					return (isFlagEnabled(32768, true) || hasFlag(32768) || isSwipeDown() || checkSwipeDown())
							&& player.canLead() && !player.isBusy();
				}
			}
		}
		return player.canLead() && !player.isBusy();
	}

	private void stepAlongRoute() {
// 角色自动移动到目标
		if (mapView.remaining == 0) {
			int x = -1;
			int y = -1;
			while (!mapView.isEmpty()) {
				// Waypoints sharing the player's row or column are consumed and the last one
				// becomes the leg's end; the first waypoint that shares neither triggers a new
				// path search through walkTo.
				if (mapView.peekX() == player.tileX || mapView.peekY() == player.tileY) {
					x = mapView.peekX();
					y = mapView.peekY();
					mapView.advance();
				} else if (x != -1 && y != -1) {
					break;
				} else {
					walkTo(targetX, savedX, savedY);
					return;
				}
			}
			// An empty route with no usable waypoint leaves the hero standing.
			if (x == -1 || y == -1) {
				return;
			}
			if (player.tileX < x) {
				// Distance is counted in pixels minus the sub-tile offset: tileX 3, offsetX 10 and
				// target 5 give 2*32-10 = 54.
				mapView.remaining = (x - player.tileX) * 32 - player.offsetX;
				mapView.direction = 6; // 向右移动
			} else if (player.tileX > x) {
				mapView.remaining = (player.tileX - x) * 32 + player.offsetX;
				mapView.direction = 4; // 向左移动
			} else if (player.tileY > y) {
				mapView.remaining = (player.tileY - y) * 32 + player.offsetY;
				// Direction 2 moves toward smaller tileY and 8 toward larger, matching moveHero.
				mapView.direction = 2;
			} else if (player.tileY < y) {
				mapView.remaining = (y - player.tileY) * 32 - player.offsetY;
				mapView.direction = 8;
			}
		}
		int nextMoveLen;
		// Each call moves at most moveSpeed pixels; with speed 8, the 54-pixel leg takes six steps
		// of 8 and a final step of 6.
		if (mapView.remaining > player.moveSpeed) {
			nextMoveLen = player.moveSpeed;
		} else {
			nextMoveLen = mapView.remaining;
		}
		mapView.remaining -= nextMoveLen;
		refreshView(nextMoveLen);
	}

	private void handleRankOpen(PacketReader reader) {
		dialogScreen = null;
		dialogScreen = new DialogScreen(this);
		gameState = 26;
		dialogScreen.loadRanking(reader);
	}

	private void moveHero() {
// 英雄移动键盘控制
		int newX = 0;
		int newY = -1;
// 当前方向
		int direction = player.direction;
		// Direction 0 or below means the hero is not moving, so nothing is checked.
		if (direction > 0) {
			if (direction == 2) {
//向上移动
				newY = -1;
				newX = 0;
			} else if (direction == 8) {
// 向下移动
				newX = 0;
				newY = 1;
			} else if (direction == 4) {
// 向左移动
				newX = -1;
				newY = 0;
			} else if (direction == 6) {
// 向右移动
				newX = 1;
				newY = 0;
			} else {
				newY = 0;
			}
			player.facing = player.direction;
			// The tile one step ahead is tested, and a monster there makes the client send the
			// direction through sendCodeEightyOne.
			if (hasMonsterAt(player.tileX + newX, newY + player.tileY)) {
				sendCodeEightyOne(player.direction);
			}
		}
	}

	private void handleNpcMove(PacketReader reader) {
// npc移动
		int npcId = reader.readUnsignedShort();
		GridEntry npc = findNpcById(npcId);
		if (npc == null) {
			Tools.debugLog("NPC is null");
			return;
		}
		int targetPos = reader.readUnsignedShort(); // 目标坐标
		int movePos = reader.readUnsignedShort(); // 移动坐标
		// Positions count sixteenths of a tile, so 37 becomes tile 2 with offset 5.
		npc.destTile = (byte) (movePos / 16);
		npc.destOffset = (byte) (movePos % 16);
		npc.direction = reader.readByte(); // 移动方向
		// Speed arrives times 100, so 200 becomes 2.0 sixteenths per second.
		npc.speed = reader.readUnsignedShort() / 100.0f; // NPC移动速度
		npc.moveStart = System.currentTimeMillis();
		// Time is distance divided by speed: target 40 from tile 2 offset 3 (35) at speed 2.0
		// gives 500000/200 = 2500 ms.
		if (targetPos > npc.tile * 16 + npc.tileOffset) {
			npc.moveEnd = npc.moveStart + (long) ((targetPos - npc.tile * 16 - npc.tileOffset) * 1000 * 100 / (npc.speed * 100));
			// The animation rate is twice the speed moving forward, zero moving back, and the
			// plain speed when already at the target.
			npc.animRate = npc.speed * 2.0f;
		} else if (targetPos < npc.tile * 16 + npc.tileOffset) {
			npc.moveEnd = npc.moveStart + (long) ((npc.tile * 16 + npc.tileOffset - targetPos) * 1000 * 100 / (npc.speed * 100));
			npc.animRate = 0.0f;
		} else {
			npc.animRate = npc.speed;
		}
	}

	private void refreshHeroFrame() {
//移动主角
		moveUpBy(player.moveSpeed);
	}

	private void handleNpcSpeech(PacketReader reader) {
// 显示NPC聊天内容
		int npcId = reader.readUnsignedShort(); // NPC唯一编号
		GridEntry npc = findNpcById(npcId);
		if (npc == null) {
			Tools.debugLog("NPC is null");
			return;
		}
		npc.speech = reader.readString(); // NPC聊天内容
		// Cached line layout is dropped so the new text is laid out from scratch, and the
		// timestamp and scroll restart its display.
		npc.speechLines = null;
		npc.speechCache = null;
		npc.layoutSpeech(npc.speech);
		npc.speechTime = System.currentTimeMillis();
		npc.speechScroll = 0;
	}

	/**
	 * Scratch buffer holding digits least significant first; it must hold every digit of the
	 * largest value drawn.
	 */
	private static byte[] digitBuffer;

	/**
	 * 画数字
	 * 
	 * @param g       画笔
	 * @param mode    对齐模式 1右对齐 2居中
	 * @param centerX 对齐原点x坐标
	 * @param y       左上角y坐标
	 * @param num     数字
	 * @return 图片宽度
	 */
	public static int drawNumber(Graphics g, int mode, int centerX, int y, int num) {
		// Digits are taken from the absolute value by repeated %10 and /10, so 305 is stored as 5,
		// 0, 3 with i = 3.
		int i = 0;
		if (num < 0) {
			int c = 0;
			i = 0;
			c = -num; // 取得绝对值
			while (c > 0) {
				int x = c % 10; // 得出个位数
				digitBuffer[i] = (byte) x; // 从小到大的数字序列
				i++;
				c /= 10;
			}
		} else {
			int c = 0;
			i = 0;
			c = num;
			while (c > 0) {
				int x = c % 10;
				digitBuffer[i] = (byte) x;
				i++;
				c /= 10;
			}
		}
		// Zero produces no digits in the loop, so a single 0 digit is forced here.
		if (num == 0) {
			digitBuffer[0] = 0;
			i = 1;
		}
		if (num < 0) {
			if (mode == 1) {
				// Alignment shifts left by the full width (mode 1) or half of it (mode 2); a
				// negative number adds one more 6-pixel cell.
				centerX -= (i + 1) * 6; // 负数要宽度+1
			} else if (mode == 2) {
				centerX -= (i + 1) * 3;
			}
		} else {
			if (mode == 1) {
				centerX -= i * 6;
			} else if (mode == 2) {
				centerX -= i * 3;
			}
		}
		// Drawing walks the buffer backwards so the most significant digit comes first; each glyph
		// is cut 5x10 from backImage2 at x = digit*5, y = 9.
		for (int k = i - 1; k >= 0; k--) { // 反向显示
			Tools.drawImageClipped(g, backImage2, digitBuffer[k] * 5, 9, 5, 10, centerX, y);
			centerX += 6; // 字宽
		}
		// 305 right-aligned at 100 draws at 82, 88 and 94 and returns 18; the extra cell for a
		// negative sign is not counted in this width.
		return i * 6; // 字宽
	}
}
