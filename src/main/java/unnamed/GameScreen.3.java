/*
 * Applies server packets that change the player's bag items, equipment and mail, and builds the
 * '|' separated tooltip text shown for an item. Every packet handler reads its fields in a fixed
 * order from the PacketReader, so any change to the read order must match the server's layout or
 * every later field is misread. The static gameState is shared state: the handlers read it to
 * decide whether to hide equipment or add extra text, and the mail handler sets it. Outgoing
 * requests go through one PacketSender that is created on first use and reused, or through the
 * shared static sendBuffer.
 */
package unnamed;

public class GameScreen {
  /**
   * Shared screen mode: showMailList sets it to 13, an empty mail list sets it to 0, and the value
   * 2 enables hiding equipment in handleEquipChange and the pledge line in makeItemText.
   */
  public static int gameState;
  public static int tickCounter;
  public static int scrollOffset;
  public static MainCanvas connection;
  public static PlayerData player;
  /**
   * sendFormPacket writes straight into this buffer, so it must be non-null and hold at least 7 +
   * 2·len(text1) + 2·len(text2) bytes, plus 2 more when a server id is appended.
   */
  public static byte[] sendBuffer;
  public static int counter = 0;
  public static int btnSettingX = 413;
  public static int bannerOffset =  130;
  static int buttonX =75;
  static int buttonY  =98;

  public static int lastIndex;

  public Image hpBarImage;
  public int posX;
  public int loginStep;
  public boolean visible;

  private BackPackWidget battleTask;
  private TaskMenu actionPanel;

  /**
   * Created lazily by sendRequest or sendStringsRequest with this screen as its argument, then
   * reused for every later request.
   */
  private PacketSender battle;

  public InputHandler chatPanel2;
	public Image background;
	public Image btMenuImage4;
	public Image barImage2;
  public Image[] frames;
  public int count;

  /**
   * Updates one bag slot in place: an id of 0 clears the slot and reads nothing more. Otherwise
   * the existing Item object in the slot is reused, or a new one is stored there. Either way the
   * layout is slot byte, id short, state byte, two skipped bytes, then the full item record.
   */
  private void handleItemUpdate(PacketReader packet) {
      byte slot = packet.readByte();
      short id = packet.readShort();
      Item item;
      if (id == 0) {
         player.removeItem(slot);
      } else {
         item = player.getItem(slot);
         if (item == null) {
            item = new Item(id);
            // The state byte comes before the record in both branches, so both branches leave the
            // reader at the same position before the skip.
            item.state = packet.readByte();
            player.setItem(slot, item);
         } else {
            // a different item in the same slot invalidates the cached data
            if (item.id != id) {
               item.cache = null;
            }

            item.id = (short)id;
            item.state = packet.readByte();
         }

         // These two bytes sit between the state and the record in this packet only; handleItemAdd
         // reads the record right after the id, so the two layouts must not be merged.
         packet.skip(2);
         readPlayerRecord(item, packet);
      }

   }

   /**
    * Sets or clears one equipment slot. The layout is slot byte, id short, the record, then one
    * byte where 1 means true for addEquip. Unlike handleItemUpdate, the flag comes after the
    * record and no bytes are skipped. An id of 0 unequips the slot and reads no record or flag.
    */
   private void handleItemAdd(PacketReader packet) {
      boolean flagValue = true;
      byte slot = packet.readByte();
      short id = packet.readShort();
      if (id == 0) {
         player.removeEquip(slot);
      } else {
         Item item = new Item(id);
         readPlayerRecord(item, packet);
         boolean flag = packet.readByte() == 1 ? flagValue : false;
         player.addEquip(slot, item, flag);
      }

   }

   /**
    * All four header bytes are always read first, whatever the mode, so the rest of the packet
    * starts at the same place. Mode 1 may hide the slot while gameState is 2, then passes the
    * remaining bytes to battleTask if one exists; if battleTask is null they stay unread. Any
    * other mode changes the bag only on success. For example, mode 0, slot 3, state 5, result 1
    * calls setItemState(3, 5) and then refreshItem(3).
    */
   private void handleEquipChange(PacketReader packet) {
      byte mode = packet.readByte();
      byte slot = packet.readByte();
      byte state = packet.readByte();
      byte result = packet.readByte();
      if (mode == 1) {
         if (result == 1 && gameState == 2) {
            setEquipmentVisible(slot, false);
         }

         if (battleTask != null) {
            battleTask.onUseResult(packet);
         }
      } else if (result == 1) {
         player.setItemState(slot, state);
         player.refreshItem(slot);
      }

   }

   /**
    * Returns null unless the item exists, has been queried and has a template; otherwise it
    * returns lines joined by '|'. The branch is chosen by item.type: below 6 shows attack and
    * profession, 6–7 defense, hp and gender, 8 defense and mana, 9 defense and speed, 10–12 a
    * single stat, 13 materials, 15 and 19 remaining uses, 22 sockets, and 14/16 bonus flags. In
    * the colorize calls, code 1 marks an unmet requirement, 2 a basic attribute, 3 any other
    * attribute and 7 an immortal attribute.
    */
   public static String makeItemText(Item item) {
      PlayerData owner = getPlayer();
      StringBuffer buffer = new StringBuffer();
      String result = null;
      String text;
      if (item != null && item.isQueried() && item.template != null) {
         if (item.type < 6) {
            buffer.append("强化等级:");
            buffer.append(item.enhanceLevel);
            buffer.append('|');
            buffer.append("装备等级:");
            text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
            // The level text is colored as unmet when the owner's level is below the template
            // level; for example, owner level 30 and template level 35 colors it with 1.
            if (owner.level < item.template.level) {
               buffer.append(Tools.colorize(text, 1));
            } else {
               buffer.append(text);
            }

            // The item type itself stands for a profession here: the text is colored as unmet when
            // the owner's profession differs from item.type, and the name is taken from
            // professionNames at index type − 1.
            if (owner.profession != item.type) {
               buffer.append(Tools.colorize(Screen.professionNames[item.type - 1], 1));
            } else {
               buffer.append(Screen.professionNames[item.type - 1]);
            }

            buffer.append('|');
            buffer.append("攻击+" + (int) item.attack);
            buffer.append('|');

            int i;
            // Attribute types start at 1, so type n reads attributeNames[n − 1]; each attribute
            // gets its own line, colored 2 or 3 depending on isBasicAttribute.
            for(i = 0; i < item.attributeCount; ++i) {
               text = new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
               if (Screen.isBasicAttribute(item.attributes[i].type)) {
                  buffer.append(Tools.colorize(text, 2));
               } else {
                  buffer.append(Tools.colorize(text, 3));
               }

               buffer.append('|');
            }

            if (item.immortalAttributes != null) {
               for(i = 0; i < item.immortalAttributes.length; ++i) {
                  buffer.append(Tools.colorize(new StringBuilder(String.valueOf(Screen.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                  buffer.append('|');
               }
            }

            buffer.append("耐久度:" + item.durability);
            buffer.append('|');
            // A requirementType of 0 means no restriction and adds no line; otherwise
            // requirementNames is indexed by type − 1 and the line is colored 1 when
            // meetsRequirement fails.
            if (item.requirementType > 0) {
               buffer.append("装备限制:");
               text = new StringBuilder(String.valueOf(Screen.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
               if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
            }

            if (item.template.description != null) {
               buffer.append(item.template.description);
            }
         } else {
            int i;
            // Types 6 and 7 reach this branch, because types below 6 were handled above.
            if (item.type < 8) {
               buffer.append("强化等级:" + (int) item.enhanceLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               text = new StringBuilder(String.valueOf(text)).append(item.template.level).append("级").toString();
               if (item.template.female) {
                  text = "女";
               } else {
                  text = "男";
               }

               // Gender is shown as 女 or 男 from the template and is colored as unmet when it
               // differs from the owner's gender.
               if (item.template.female != owner.female) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("气血+" + (int) item.hp);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (Screen.isBasicAttribute(item.attributes[i].type)) {
                     Tools.log("---ge make green s = " + text + ", type = " + (int) item.attributes[i].type);
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(Screen.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(Screen.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 8) {
               buffer.append("强化等级:" + (int) item.enhanceLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("法力+" + (int) item.mana);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (Screen.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(Screen.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(Screen.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 9) {
               buffer.append("强化等级:" + (int) item.enhanceLevel);
               buffer.append('|');
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               buffer.append("防御+" + (int) item.defense);
               buffer.append('|');
               buffer.append("速度+" + (int) item.speed);
               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[i].type - 1])).append(":").append(item.attributes[i].value).toString();
                  if (Screen.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(Screen.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               buffer.append("耐久度:" + item.durability);
               buffer.append('|');
               if (item.requirementType > 0) {
                  buffer.append("装备限制:");
                  text = new StringBuilder(String.valueOf(Screen.requirementNames[item.requirementType - 1])).append(item.requirementValue).toString();
                  if (!owner.meetsRequirement(item.requirementType, item.requirementValue)) {
                     buffer.append(Tools.colorize(text, 1));
                  } else {
                     buffer.append(text);
                  }

                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type < 13) {
               buffer.append("装备等级:");
               text = new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString();
               if (owner.level < item.template.level) {
                  buffer.append(Tools.colorize(text, 1));
               } else {
                  buffer.append(text);
               }

               buffer.append('|');
               if (item.type == 10) {
                  buffer.append("法力+" + (int) item.mana);
               } else if (item.type == 11) {
                  buffer.append("气血+" + (int) item.hp);
               } else {
                  buffer.append("攻击+" + (int) item.attack);
               }

               buffer.append('|');

               for(i = 0; i < item.attributeCount; ++i) {
                  text = new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[i].type - 1])).append("+").append(item.attributes[i].value).toString();
                  if (Screen.isBasicAttribute(item.attributes[i].type)) {
                     buffer.append(Tools.colorize(text, 2));
                  } else {
                     buffer.append(Tools.colorize(text, 3));
                  }

                  buffer.append('|');
               }

               if (item.immortalAttributes != null) {
                  for(i = 0; i < item.immortalAttributes.length; ++i) {
                     buffer.append(Tools.colorize(new StringBuilder(String.valueOf(Screen.attributeNames[item.immortalAttributes[i].type - 1])).append("+").append(item.immortalAttributes[i].value).append(" (仙)").toString(), 7));
                     buffer.append('|');
                  }
               }

               // This line is added only for these two template ids and only while gameState is 2;
               // it joins the item's partnerName with the owner's name.
               if ((item.template.id == 463 || item.template.id == 464) && gameState == 2) {
                  buffer.append(new StringBuilder(String.valueOf(item.partnerName)).append("与").append(owner.name).append("的定情信物").toString());
                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            } else if (item.type == 13) {
               // For these three ids, the first attribute entry is read as a count and a number of
               // days rather than a stat, so attributes[0] must exist.
               if (item.id == 2076 || item.id == 2077 || item.id == 2078) {
                  buffer.append(new StringBuilder(String.valueOf(item.attributes[0].type)).append("格 有效期").append(item.attributes[0].value).append("天").toString());
               } else {
                  if (item.level > 0) {
                     buffer.append("等级:" + (int) item.level);
                     buffer.append('|');
                  }

                  // Only the first attribute is shown for type 13, even when attributeCount is
                  // greater than 1.
                  if (item.attributeCount > 0) {
                     buffer.append(new StringBuilder(String.valueOf(Screen.attributeNames[item.attributes[0].type - 1])).append("+").append(item.attributes[0].value).toString());
                     buffer.append('|');
                     // For this id, isWeaponAttribute on the first attribute decides which
                     // crafting hint line follows.
                     if (item.id == 615) {
                        if (Screen.isWeaponAttribute(item.attributes[0].type)) {
                           buffer.append("可制作：武器");
                        } else {
                           buffer.append("可制作：防具 玉佩 项链");
                        }

                        buffer.append('|');
                     }
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               }
            } else if (item.type != 14 && item.type != 16) {
               if (item.type == 15) {
                  if (item.id == 1101 || item.id == 1102 || item.id == 1103) {
                     buffer.append("剩余耐久:" + item.durability);
                     buffer.append('|');
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               } else if (item.type != 19) {
                  // Any type other than 15, 19 and 22 that gets this far shows only the template
                  // description.
                  if (item.type == 22) {
                     buffer.append("装备等级:");
                     buffer.append(new StringBuilder(String.valueOf(Integer.toString(item.template.level))).append("级").toString());
                     buffer.append('|');
                     buffer.append("防御+" + (int) item.defense);
                     buffer.append('|');
                     buffer.append("速度+" + (int) item.speed);
                     buffer.append('|');

                     // sockets come in order: emerald, aquamarine, then moonstone
                     for(i = 0; i < item.attributeCount; ++i) {
                        String slotText;
                        // Example: with emeraldSlots 2, aquamarineSlots 1 and attributeCount 4,
                        // sockets 0–1 use color 2, socket 2 uses color 3 and socket 3 is left
                        // uncolored. An entry with type 0 is an empty socket and shows what can be
                        // set in it; any other type shows the stat that is set.
                        if (item.attributes[i].type == 0) {
                           if (i < item.emeraldSlots) {
                              slotText = "可镶嵌祖母绿";
                           } else if (i < item.emeraldSlots + item.aquamarineSlots) {
                              slotText = "可镶嵌海蓝宝";
                           } else {
                              slotText = "可镶嵌月光石";
                           }
                        } else {
                           slotText = "已镶嵌：" + Screen.attributeNames[item.attributes[i].type - 1] + "+" + (int) item.attributes[i].value;
                        }

                        if (i < item.emeraldSlots) {
                           buffer.append(Tools.colorize(slotText, 2));
                        } else if (i < item.emeraldSlots + item.aquamarineSlots) {
                           buffer.append(Tools.colorize(slotText, 3));
                        } else {
                           buffer.append(slotText);
                        }

                        buffer.append('|');
                     }

                     buffer.append("耐久度:" + item.durability);
                     buffer.append('|');
                     if (item.template.description != null) {
                        buffer.append(item.template.description);
                     }
                  } else if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               } else {
                  // For type 19, the durability field holds whatever is left: hp for health items,
                  // mana for 1805, a use count for 1809 and 1815, and durability for 1827–1829.
                  // Other ids show only the description.
                  if (item.isHealthItem()) {
                     buffer.append("剩余血量:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1805) {
                     buffer.append("剩余法力:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1809) {
                     buffer.append("剩余次数:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1815) {
                     buffer.append("剩余次数:" + item.durability);
                     buffer.append('|');
                  } else if (item.id == 1827 || item.id == 1828 || item.id == 1829) {
                     buffer.append("剩余耐久:" + item.durability);
                     buffer.append('|');
                  }

                  if (item.template.description != null) {
                     buffer.append(item.template.description);
                  }
               }
            } else {
               // bit 1/4: percentage bonus, bit 2/8: flat bonus
               if ((item.bonusFlags & 1) == 1) {
                  buffer.append("气血+" + (int) item.hp + "%");
                  buffer.append('|');
               } else if ((item.bonusFlags & 2) == 2) {
                  buffer.append("气血+" + (int) item.hp);
                  buffer.append('|');
               }

               // For each pair, the percent bit wins over the flat bit. For example, bonusFlags 6
               // (binary 110) shows a flat hp line and a percent mana line, and flags 3 shows only
               // the percent hp line.
               if ((item.bonusFlags & 4) == 4) {
                  buffer.append("法力+" + (int) item.mana + "%");
                  buffer.append('|');
               } else if ((item.bonusFlags & 8) == 8) {
                  buffer.append("法力+" + (int) item.mana);
                  buffer.append('|');
               }

               if (item.template.description != null) {
                  buffer.append(item.template.description);
               }
            }
         }

         // The template's isNew flag is cleared only when text was actually built, so an item that
         // has not been queried keeps its flag.
         item.template.isNew = false;
         Tools.log("ge makeItemText return s: " + buffer.toString());
         result = buffer.toString();
      } else {
         Tools.log(new StringBuilder("ge makeItemText , pi not query s: ").append((String)result).toString());
      }

      return result;
  }

  /**
   * The first call creates the shared PacketSender; every later call reuses that same instance.
   */
  private void sendRequest(byte code, String text, PacketReader packet) {
    if(this.battle == null) {
       this.battle  = new PacketSender(this);
    }

    this.battle.send(code, text, packet);
  }

  /**
   * Layout: byte 0 holds the type, then for each string a short byte length (two bytes per char)
   * followed by its chars, then the short value, then the server id if withServerId is set. The
   * whole buffer is sent as message 84. Example: text1 "ab" and text2 "c" give length 4 at offsets
   * 1–2, chars at 3–6, length 2 at 7–8, chars at 9–10 and the value at 11–12, so 13 bytes are
   * sent.
   */
  public static void sendFormPacket(int type, String text1, String text2, int value) {
  sendBuffer[0] = (byte) type;
  int offset = 0;
  // The offset is advanced with += 1 inside the call so that the first length lands right after
  // the type byte.
  int length = text1.length() * 2;
  Tools.writeShort(sendBuffer, offset += 1, length);
  Tools.writeChars(sendBuffer, offset + 2, text1);
  offset += 2 + length;
  length = text2.length() * 2;
  Tools.writeShort(sendBuffer, offset, length);
  Tools.writeChars(sendBuffer, offset + 2, text2);
  offset += 2 + length;
  Tools.writeShort(sendBuffer, offset, value);
  offset += 2;
  if(MainCanvas.withServerId) {
     Tools.writeShort(sendBuffer, offset, MainCanvas.serverId);
     offset += 2;
  }

  connection.onSubPacket(84, sendBuffer, offset);
 }

  /**
   * The frame is cut from the top-left of hpBarImage, 119×60 in layout mode 0 or 85×43 in mode 1;
   * any other mode draws nothing.
   */
  private void drawPanelFrame(Graphics graphics, int x, int y) {
     if(MainCanvas.layoutMode == 0) {
         Tools.drawRegion(graphics, this.hpBarImage, 0, 0, 119, 60, x, y);
     } else if(MainCanvas.layoutMode == 1) {
         Tools.drawRegion(graphics, this.hpBarImage, 0, 0, 85, 43, x, y);
     }

  }

  /**
   * The eight arrays are parallel: index i in each one describes the same mail. gameState is
   * switched to 13 before the panel is filled.
   */
  private void showMailList(int[] ids, int[] kinds, String[] senders, Item[][] items, int[][] amounts, int[] values, String[] texts, int[] extras) {
     gameState = 13;
     this.chatPanel2.showMails(ids, kinds, senders, items, amounts, values, texts, extras);
  }

  /**
   * Draws a one-pixel black outline by drawing the text at the four neighbouring offsets, then
   * draws the colored text last so it sits on top. Anchor 20 is TOP | LEFT in MIDP Graphics.
   */
  private void drawBorderedText(Graphics graphics, String text, int x, int y, int color) {
     graphics.setColor(0);
     graphics.drawString(text, x - 1, y, 20);
     graphics.drawString(text, x, y - 1, 20);
     graphics.drawString(text, x + 1, y, 20);
     graphics.drawString(text, x, y + 1, 20);
     graphics.setColor(color);
     graphics.drawString(text, x, y, 20);
  }

  /**
   * Linear scan that stops at the first match and returns false for an empty array. Each short is
   * widened to int before comparing, so a value outside the short range, such as 70000, never
   * matches.
   */
  public static boolean containsValue(int value, short[] values) {
     int length = values.length;
     boolean found = false;

     for(int i = 0; i < length; ++i) {
        short element = values[i];
        if(value == element) {
           found = true;
           break;
        }
     }

     return found;
  }

  private void handleSelect(PacketReader packet, boolean select) {
     // Any pending wait is cancelled before the packet is read, whatever the select flag is.
     this.cancelWait();
     short id = packet.readShort();
     String name = packet.readString();
     // The task is always added; the index returned by addTask is used only when select is true,
     // to switch to battle state and highlight that entry.
     int index = player.addTask(id, name);
     if(select) {
        this.enterBattleState();
        this.actionPanel.select(index, select);
     }
  }

  private void showInventory() {
     // Moves the focus down by the player's current focusIndex; showEquipment does the same thing
     // leftward.
     this.moveDownBy(player.focusIndex);
  }

  private void sendStringsRequest(String text1, String text2, String text3, String text4, String text5) {
     if(this.battle == null) {
        this.battle  = new PacketSender(this);
     }

     this.battle.sendStrings(text1, text2, text3, text4, text5);
  }

  /**
   * The first byte picks the reply: 0 enters the return state, 1 skips a byte and passes the
   * message to returnToLogin, 2 carries a mail list and 3 a receipt for one mail. Any other value
   * reads nothing further.
   */
  private void handleMailResponse(PacketReader packet) {
     byte type = packet.readByte();
     if(type == 0) {
        this.enterReturnState();
     } else if(type == 1) {
        packet.readByte();
        String message = packet.readString();
        this.returnToLogin(message);
     } else if(type == 2) {
        int count = packet.readUnsignedShort();
        if(count > 0) {
           int[] ids = new int[count];
           int[] kinds = new int[count];
           String[] senders = new String[count];
           int[][] amounts = new int[count][2];
           Item[][] items = new Item[count][2];
           int[] values = new int[count];
           String[] texts = new String[count];
           int[] extras = new int[count];

           // Each mail is read as id int, kind int, sender, then two pairs of amount and item id,
           // each followed by its record only when the id is nonzero, then value int, text and
           // extra int. An attachment with id 0 stays null, but its amount is still stored.
           for(int i = 0; i < count; ++i) {
              ids[i] = packet.readInt();
              kinds[i] = packet.readInt();
              senders[i] = packet.readString();
              amounts[i][0] = packet.readUnsignedShort();
              short itemId = packet.readShort();
              if(itemId != 0) {
                 items[i][0] = new Item(itemId);
                 this.readPlayerRecord(items[i][0], packet);
              }

              amounts[i][1] = packet.readUnsignedShort();
              itemId = packet.readShort();
              if(itemId != 0) {
                 items[i][1] = new Item(itemId);
                 this.readPlayerRecord(items[i][1], packet);
              }

              values[i] = packet.readInt();
              texts[i] = packet.readString();
              extras[i] = packet.readInt();
           }

           this.showMailList(ids, kinds, senders, items, amounts, values, texts, extras);
           // The early return keeps the "no mail" message and the reset of gameState to 0 for an
           // empty list only.
           return;
        }

        gameState = 0;
        this.addText("没有可收取的邮件");
     } else if(type == 3) {
        int mailId = packet.readInt();
        byte flag = packet.readByte();
        String text = packet.readString();
        this.showMailReceipt(mailId, flag, text);
     }

  }

  private void showEquipment() {
     this.moveLeftBy(player.focusIndex);
  }

}
