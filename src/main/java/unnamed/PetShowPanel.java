/*
 * Shows the player's pets as a scrollable list next to a detail area, and drives all input through
 * the integer `state` field. `update` dispatches each event to the handler for the current state,
 * and `draw` paints the overlay for that same state. Rows map to bag indexes through `petSlots`,
 * and almost every handler reads the current pet as `petSlots[selectedPet]`. Menus, confirmation
 * dialogs and bag pickers set `state` or `dialogAction`, and a confirmed choice sends a request
 * through `GameEngine`. `onSkillResult`, `onEquipResult`, `notifyRemoved` and `refreshSelection`
 * bring the panel back in step with the player data afterwards.
 */
package unnamed;

/**
 * Renders list rows through the `ListItemRenderer` callbacks and fills numbered fields through
 * `drawLabel`. `drawContent` supplies the body of the shared dialog for the states that need one.
 */
class PetShowPanel implements UiComponent, ListItemRenderer, ConnectionListener {

   /**
    * Dialog for the growth/rebirth view, replaced with a new instance each time state 2 is
    * entered. `draw` and `handleRebirth` use it only in state 2, so it must be set before `state`
    * becomes 2.
    */
   static DialogPanel messageBox;
   /**
    * X of the shop icon beside the rebirth item slot. `drawPetInfo` writes it and `handleRebirth`
    * hit-tests it, so the touch area follows the last drawn position.
    */
   public static int iconX;
   /**
    * Y of the rebirth item slot row as last returned by `drawPetInfo`. `handleRebirth` tests the
    * shop icon at this value plus 2, the same offset used when the icon is drawn.
    */
   public static int contentBottom;
   /**
    * Sprite sheet of square cells as wide as the image is tall. The filled quality mark is at x 0
    * and the empty one at x equal to the width.
    */
   private static Image petClassIcon;
   /**
    * -1 means no skill upgrade is in progress. A value of 0 or more is the bag index of the skill
    * book while the upgrade dialog is open. -2 means the upgrade request has been sent;
    * `onSkillResult` or `onEquipResult` resets it to -1.
    */
   private int pendingSkillSlot;
   /**
    * When true, `update` only feeds events to the shared dialog until `clearRenameFlag` sees it
    * closed.
    */
   private boolean messageShown;
   ListBox petList;
   /**
    * Selected row 0–5 in point allocation. Rows 1–5 map to `pointsAdded[0..4]`; row 0 is never
    * given points.
    */
   int selectedStat;
   /**
    * 0 shows the full pet menu. 1, 2 and 3 show a two-item menu whose first entry is a
    * mode-specific action label, handled in `handleActionMenu`.
    */
   private byte actionMode;
   private Image infoIcon;
   /**
    * Index into `petSlots`, meaning the list row, not the bag index. -1 when no pet is selected.
    */
   private int selectedPet;
   /**
    * Position among only the skills whose type equals `tabIndex`, not an index into the pet's full
    * skill array.
    */
   private int skillCursor;
   /**
    * First skill index the skill table starts drawing from.
    */
   private int skillScroll;
   /**
    * First line of the equipment description to draw; set from the scroll choice in
    * `handleEquipState`.
    */
   private int equipTier;
   /**
    * Length of the equipment's formatted text. It is compared with `equipMax` to decide whether
    * the scroll view is drawn and handled.
    */
   private int equipValue;
   /**
    * Number of text lines that fit in the dialog, computed when the equipment info view opens.
    */
   private int equipMax;
   private Image petPic;
   private Widget petSprite;
   private Widget shadowSprite;
   /**
    * One `BackPackWidget` shared by the item picker (state 3) and the equipment picker (state 7).
    */
   private BackPackWidget petMenu;
   /**
    * True when `petMenu` was built in item mode for state 3. Each opener rebuilds the widget when
    * this flag does not match its own mode.
    */
   private boolean petMenuItemMode;
   private int tabIndex;
   /**
    * While true, `update` routes every event to `handleDialogResult`, and `draw` paints the shared
    * dialog on top.
    */
   private boolean dialogOpen;
   /**
    * Action run on confirm: 0 only closes, 1 rebirth with the item, 2 abandon, 3 send to fight, 4
    * rename.
    */
   private int dialogAction;
   /**
    * Maps list rows to bag indexes; `rebuildPetList` writes one entry per pet, so this holds up to
    * eight pets.
    */
   private byte[] petSlots = new byte[8];
   /**
    * Points assigned to stats 1–5 but not yet sent. They are cleared on commit, cancel, a pet
    * change or opening the equipment menu.
    */
   public int[] pointsAdded = new int[5];
   /**
    * Skill tab labels; the tab index equals the value `getSkillType` returns for skills on that
    * tab.
    */
   String[] tabNames = new String[]{"攻击", "天生"};
   private GameEngine gameUi;
   /**
    * 0 list, 1 pet menu, 2 growth dialog, 3 item picker, 4 skill panel, 5 equipment menu, 6
    * equipment info, 7 equipment picker, 10 point allocation.
    */
   private int state;
   private SpriteSet widget;


   PetShowPanel(GameEngine engine) {
      this.gameUi = engine;
      this.state = 0;
      // Builds the list and selects the first pet before the widget layout is loaded. The
      // `SpriteSet` receives this panel so it can call back into it.
      this.init();
      if(this.widget == null) {
         this.widget = new SpriteSet(this, null, "/res/ui/widget_petshow.xma");
      }

   }

   /**
    * Draws five growth bars, then a wrapped line of all skill names, and returns the y below the
    * text. Fill is `value * barWidth / max`: growth 30 of 60 at width 350 gives a 175-pixel fill.
    */
   public static int drawGrowth(Graphics g, Pet pet, int x, int y) {
      int rowStep = Tools.getLineHeight() + 2;
      g.setColor(0);
      // Every bar starts at one x, measured from the first label plus 2, so all five rows line up.
      int barX = Tools.stringWidth("气血成长 ") + x + 2;
      // Centres the 11-pixel bar in a text row. With a line height of 21, the offset is (21 - 11)
      // / 2 = 5.
      int barOffset = (Tools.getLineHeight() - 11) / 2;
      g.drawString("气血成长 ", x, y, 20);
      // 163 is kept for any layout mode other than 0 and 1.
      int barWidth = 163;
      if(MainCanvas.layoutMode == 0) {
         barWidth = 350;
      } else if(MainCanvas.layoutMode == 1) {
         barWidth = 190;
      }

      // Growth indexes 1–5 are passed to `getGrowthValue` and `getGrowthMax`; each row pairs one
      // index with its label.
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(1) * barWidth / pet.getGrowthMax(1), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(1), pet.getGrowthMax(1));
      y += rowStep;
      g.setColor(0);
      g.drawString("法力成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(2) * barWidth / pet.getGrowthMax(2), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(2), pet.getGrowthMax(2));
      y += rowStep;
      g.setColor(0);
      g.drawString("速度成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(3) * barWidth / pet.getGrowthMax(3), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(3), pet.getGrowthMax(3));
      y += rowStep;
      g.setColor(0);
      g.drawString("物攻成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(4) * barWidth / pet.getGrowthMax(4), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(4), pet.getGrowthMax(4));
      y += rowStep;
      g.setColor(0);
      g.drawString("法攻成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(5) * barWidth / pet.getGrowthMax(5), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(5), pet.getGrowthMax(5));
      y += rowStep;
      g.setColor(0);
      String skills = "宠物技能 ";

      // Looks up each skill id in the packet buffer's table and appends its name and a space to
      // the label.
      for(int i = 0; i < pet.getSkillCount(); ++i) {
         int skillId = pet.getSkillId(i);
         TextStyle skill = MainCanvas.getInstance().getPacketBuffer().findItemById(skillId);
         skills = skills + skill.name + " ";
      }

      // Scales the value `drawPlainText` returns by `rowStep` and adds it to the y of the skills
      // row, so the caller gets a pixel position.
      return Tools.drawPlainText(g, skills, x, y, DialogPanel.textWidth, 0, Tools.rowHeight) * rowStep + y;
   }

   /**
    * Same layout as `drawGrowth`, but the caller picks the bar width and row step, and the return
    * value is a row number.
    */
   public static int drawGrowthCompact(Graphics g, Pet pet, int x, int y, int barWidth, int rowStep) {
      g.setColor(0);
      int barX = Tools.stringWidth("气血成长 ") + x + 2;
      int barOffset = (Tools.getLineHeight() - 11) / 2;
      g.drawString("气血成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(1) * barWidth / pet.getGrowthMax(1), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(1), pet.getGrowthMax(1));
      y += rowStep;
      g.setColor(0);
      g.drawString("法力成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(2) * barWidth / pet.getGrowthMax(2), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(2), pet.getGrowthMax(2));
      y += rowStep;
      g.setColor(0);
      g.drawString("速度成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(3) * barWidth / pet.getGrowthMax(3), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(3), pet.getGrowthMax(3));
      y += rowStep;
      g.setColor(0);
      g.drawString("物攻成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(4) * barWidth / pet.getGrowthMax(4), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, y + barOffset, pet.getGrowthValue(4), pet.getGrowthMax(4));
      y += rowStep;
      g.setColor(0);
      g.drawString("法攻成长 ", x, y, 20);
      drawBar(g, barX, y + barOffset, pet.getGrowthValue(5) * barWidth / pet.getGrowthMax(5), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, barOffset + y, pet.getGrowthValue(5), pet.getGrowthMax(5));
      y += rowStep;
      g.setColor(0);
      String skills = "宠物技能 ";

      for(int i = 0; i < pet.getSkillCount(); ++i) {
         int skillId = pet.getSkillId(i);
         TextStyle skill = MainCanvas.getInstance().getPacketBuffer().findItemById(skillId);
         skills = skills + skill.name + " ";
      }

      // result is expressed in rows, not pixels
      return (Tools.drawPlainText(g, skills, x, y, barWidth + Tools.stringWidth("宠物技能 "), 0, rowStep) * rowStep + y) / rowStep;
   }

   public static void init_icons() {
      // `init` loads the same image, so this static loader lets `drawPetInfo` draw quality marks
      // without a panel instance.
      petClassIcon = Tools.loadImageOrLog("/res/pic/petClass.png");
   }

   /**
    * Remembers the action, then shows the text in the shared dialog. Setting `dialogOpen` makes
    * `update` hand the next events to `handleDialogResult`, which runs the action on confirm.
    */
   private void openDialog(int action, String text, boolean confirm) {
      this.dialogOpen = true;
      this.dialogAction = action;
      DialogPanel.getInstance().showMessage(text);
   }

   /**
    * Draws outline, then track, then fill, each over the previous, so the fill shows on top. The
    * outline is `width + 1` wide so the `width`-wide track fits inside it.
    */
   public static void drawBar(Graphics g, int x, int y, int fill, int width) {
      g.setColor(84, 59, 63);
      g.drawRect(x, y, width + 1, 11);
      g.setColor(82, 105, 89);
      g.fillRect(x + 1, y + 1, width, 10);
      g.setColor(230, 84, 29);
      g.fillRect(x + 1, y + 1, fill, 10);
   }

   /**
    * Draws the quality row, growth bars, up to three innate skills, the rebirth item slot and the
    * shop icon. It returns the slot row's y, which `drawContent` stores in `contentBottom`.
    */
   public static int drawPetInfo(Graphics g, Pet pet, int x, int y) {
      int rowStep;
      if(MainCanvas.layoutMode == 0) {
         rowStep = Tools.getLineHeight() + 2;
      } else if(MainCanvas.layoutMode == 1) {
         rowStep = Tools.getLineHeight();
      } else {
         // Layouts other than 0 and 1 get a row step of 0.
         rowStep = 0;
      }

      g.setColor(0);
      g.drawString("品质", x, y + 4, 20);
      // Quality is read as 1–5: it indexes `qualityNames` at `quality - 1` and fills that many of
      // the five marks.
      int quality = pet.getQuality();
      int iconSize = 0;
      if(petClassIcon != null) {
         iconSize = petClassIcon.getWidth();

         // Quality 3, for example, draws filled marks at steps 0–2 and empty marks at steps 3–4,
         // each `iconSize + 4` pixels apart.
         for(int i = 0; i < 5; ++i) {
            if(i < quality) {
               Tools.drawImageClipped(g, petClassIcon, 0, 0, iconSize, iconSize, Tools.stringWidth("品质") + x + 6 + (iconSize + 4) * i, y + 2);
            } else {
               Tools.drawImageClipped(g, petClassIcon, iconSize, 0, iconSize, iconSize, Tools.stringWidth("品质") + x + 6 + (iconSize + 4) * i, y + 2);
            }
         }
      }

      g.setColor(14193161);
      // The quality name goes just past the fifth mark's slot; with no sheet, `iconSize` stays 0
      // and the marks collapse to the label edge.
      g.drawString("(" + ItemData.qualityNames[quality - 1] + ")", Tools.stringWidth("品质") + x + 6 + (iconSize + 4) * 5, y + 4, 20);
      int rowY = y + rowStep;
      g.setColor(15126945);
      // Separator under the quality row, then a 12-pixel gap before the bars.
      g.fillRect(x + 8, rowY + 6, DialogPanel.panelWidth - 20 - 16, 2);
      rowY += 12;
      g.setColor(0);
      int barX = Tools.stringWidth("气血成长 ") + x + 2;
      int barOffset = (Tools.getLineHeight() - 11) / 2;
      g.drawString("气血成长 ", x, rowY, 20);
      // 148 is kept for layout modes other than 0 and 1.
      int barWidth = 148;
      if(MainCanvas.layoutMode == 0) {
         barWidth = 148;
      } else if(MainCanvas.layoutMode == 1) {
         barWidth = 88;
      }

      drawBar(g, barX, rowY + barOffset, pet.getGrowthValue(1) * barWidth / pet.getGrowthMax(1), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, rowY + barOffset, pet.getGrowthValue(1), pet.getGrowthMax(1));
      g.setColor(0);
      int labelWidth = Tools.stringWidth("天生技能 ");
      // Moves the innate-skill column right of the bars by 200 or 100 pixels, depending on the
      // layout.
      int columnOffset = 0;
      if(MainCanvas.layoutMode == 0) {
         columnOffset = 200;
      } else if(MainCanvas.layoutMode == 1) {
         columnOffset = 100;
      }

      g.drawString("天生技能 ", x + labelWidth + columnOffset, rowY, 20);
      int shown = 0;

      // list at most three innate skills beside the growth bars
      for(int i = 0; i < pet.getSkillCount(); ++i) {
         int skillId = pet.getSkillId(i);
         if(getSkillType(skillId) == 1) {
            // `shown` rises before drawing, so the first skill sits one row below the heading, and
            // a fourth innate skill ends the loop.
            if(++shown > 3) {
               break;
            }

            TextStyle skill = MainCanvas.getInstance().getPacketBuffer().findItemById(skillId);
            g.setColor(11184810);
            g.drawString(skill.name, x + labelWidth + columnOffset, shown * rowStep + rowY, 20);
         }
      }

      rowY += rowStep;
      g.setColor(0);
      g.drawString("法力成长 ", x, rowY, 20);
      drawBar(g, barX, rowY + barOffset, pet.getGrowthValue(2) * barWidth / pet.getGrowthMax(2), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, rowY + barOffset, pet.getGrowthValue(2), pet.getGrowthMax(2));
      rowY += rowStep;
      g.setColor(0);
      g.drawString("速度成长 ", x, rowY, 20);
      drawBar(g, barX, rowY + barOffset, pet.getGrowthValue(3) * barWidth / pet.getGrowthMax(3), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, rowY + barOffset, pet.getGrowthValue(3), pet.getGrowthMax(3));
      rowY += rowStep;
      g.setColor(0);
      g.drawString("物攻成长 ", x, rowY, 20);
      drawBar(g, barX, rowY + barOffset, pet.getGrowthValue(4) * barWidth / pet.getGrowthMax(4), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, rowY + barOffset, pet.getGrowthValue(4), pet.getGrowthMax(4));
      rowY += rowStep;
      g.setColor(0);
      g.drawString("法攻成长 ", x, rowY, 20);
      drawBar(g, barX, rowY + barOffset, pet.getGrowthValue(5) * barWidth / pet.getGrowthMax(5), barWidth);
      GameEngine.drawLabeledValue(g, barX + 1, rowY + barOffset, pet.getGrowthValue(5), pet.getGrowthMax(5));
      rowY += rowStep;
      g.setColor(15126945);
      g.fillRect(x + 8, rowY + 2, DialogPanel.panelWidth - 20 - 16, 2);
      int slotY = rowY + 8;
      SlotFrame.drawSlotFrame(g, x + 8, slotY);
      // Looks up item 631 in the bag; with none found only the empty frame and the label are
      // drawn.
      int itemIndex = GameEngine.getPlayer().findItemIndex(631);
      if(itemIndex != -1) {
         Item item = GameEngine.getPlayer().getBagItem(itemIndex);
         if(item != null) {
            // Fills the template in lazily, and reloads the icon whenever the template reports it
            // is loaded.
            if(item.template == null) {
               item.template = MainCanvas.getInstance().getPlayer().getOrCreateEntry(item.getId());
            }

            if(item.template.isLoaded()) {
               item.icon = ImageLoader.getInstance().loadImage(item.template.value);
            }

            if(item.icon != null) {
               g.drawImage(item.icon, x + 8 + SlotFrame.iconOffsetX, SlotFrame.iconOffsetY + slotY, 20);
            }
         }
      }

      g.setColor(0);
      g.drawString("归元露", x + 10 + SlotFrame.slotWidth, SlotFrame.slotHeight + slotY - Tools.getLineHeight() - 2, 20);
      // For layouts other than 0 and 1, `iconX` keeps its previous value.
      if(MainCanvas.layoutMode == 0) {
         iconX = DialogPanel.panelWidth + x - 20 - 50;
      } else if(MainCanvas.layoutMode == 1) {
         iconX = DialogPanel.panelWidth + x - 20 - 35;
      }

      // The icon's y is `slotY + 2`, the same offset `handleRebirth` adds to `contentBottom` for
      // its hit test.
      MainCanvas.getInstance().getPlayer().drawSkillSlotAlt(g, 21, iconX, slotY + 2);
      return slotY;
   }

   private void drawDialog(Graphics g) {
      DialogPanel.getInstance().draw(g);
   }

   /**
    * Draws the two skill tabs and a table of the current tab's skills with level, target and cost.
    * It also draws the description of the skill under the cursor and any open upgrade or notice
    * dialog.
    */
   private void drawSkillPanel(Graphics g) {
      // Tab 0 offers "确定" on the right button, while tab 1 offers "升级", which `handleSkillUpgrade`
      // acts on.
      if(this.tabIndex == 0) {
         MainCanvas.drawDialogBox(g, "宠物技能", "确定", "返回");
      } else {
         MainCanvas.drawDialogBox(g, "宠物技能", "升级", "返回");
      }

      MainCanvas.drawPanels(g);
      int left = Tools.padX;
      int tabY = Tools.padY;

      // The selected tab gets its own colour; the tabs stack down by `lineGap` from the padding
      // origin.
      for(int i = 0; i < 2; ++i) {
         if(i == this.tabIndex) {
            g.setColor(5242367);
            this.gameUi.drawCenteredLabel(g, left, tabY, this.tabNames[i], 20);
         } else {
            g.setColor(11053224);
            this.gameUi.drawCenteredLabel(g, left, tabY, this.tabNames[i], 20);
         }

         tabY += Tools.lineGap;
      }

      Tools.fillScreen(g);
      int costX;
      int targetX;
      int levelX;
      int nameX;
      int descWidth;
      int listWidth;
      int columnWidth;
      // Column x offsets inside the table, plus the widths of the description box, the table and
      // one column. These numbers set the table's layout for each mode.
      if(MainCanvas.layoutMode == 0) {
         if(MainCanvas.isLandscape) {
            left = MainCanvas.offsetX + 134;
            costX = 343;
            targetX = 235;
            levelX = 146;
            nameX = 10;
            descWidth = 180;
            listWidth = 420;
            columnWidth = 106;
         } else {
            costX = 343;
            targetX = 235;
            levelX = 146;
            nameX = 10;
            descWidth = 180;
            listWidth = 420;
            columnWidth = 106;
            left = 134;
         }
      } else if(MainCanvas.layoutMode == 1) {
         costX = 191;
         targetX = 131;
         levelX = 79;
         nameX = 5;
         descWidth = 119;
         listWidth = 243;
         columnWidth = 62;
         left = 97;
      } else {
         costX = 343;
         targetX = 235;
         levelX = 146;
         nameX = 10;
         descWidth = 180;
         listWidth = 420;
         columnWidth = 106;
      }

      this.gameUi.drawTitledPanel(g, left, Tools.buttonX, "名称", columnWidth - 6, 20, 16777215);
      this.gameUi.drawTitledPanel(g, left + columnWidth, Tools.buttonX, "等级", columnWidth - 6, 20, 16777215);
      this.gameUi.drawTitledPanel(g, left + columnWidth + columnWidth, Tools.buttonX, "目标", columnWidth - 6, 20, 16777215);
      this.gameUi.drawTitledPanel(g, left + columnWidth + columnWidth + columnWidth, Tools.buttonX, "消耗", columnWidth - 6, 20, 16777215);
      int listY = Tools.buttonX + Tools.rowSize;
      // Seven grid rows, the same cap `handleSkillUpgrade` uses for touchable rows.
      MainCanvas.drawGridLines(g, 14923881, 7, left, listY, listWidth, Tools.rowSize);
      int shown = 0;
      PlayerData player = GameEngine.getPlayer();
      Pet pet = null;
      // The cursor frame is placed by `skillCursor - skillScroll`, a row within the visible page.
      if(this.skillCursor > -1) {
         MainCanvas.drawSmallFrame(g, left, Tools.rowSize * (this.skillCursor - this.skillScroll) + listY, listWidth);
      }

      g.setColor(0);
      if(this.petList != null) {
         if(this.selectedPet >= 0) {
            pet = player.getPet(this.petSlots[this.selectedPet]);
         }

         // `>> 1` halves the leftover row height to centre text vertically.
         int textY = listY + (Tools.rowSize - Tools.getLineHeight() >> 1);

         // Walks skill indexes from `skillScroll`, but `shown` counts only the skills matching the
         // tab, which is also how `skillCursor` counts.
         for(int i = this.skillScroll; i < pet.getSkillCount(); ++i) {
            int skillId = pet.getSkillId(i);
            TextStyle skill = this.gameUi.findItemById(skillId);
            String name = skill.name;
            if(getSkillType(skillId) == this.tabIndex) {
               ++shown;
               g.drawString(name, left + nameX, textY, 20);
               g.drawString(Integer.toString(pet.getSkillLevel(i)), left + levelX, textY, 20);
               // Skill ids of 160 and up show dashes in the target and cost columns.
               if(skillId >= 160) {
                  g.drawString("-", left + targetX, textY, 20);
                  g.drawString("-", left + costX, textY, 20);
               } else {
                  int cost = pet.getSkillMin(i);
                  g.drawString(Integer.toString(pet.getSkillMax(i)), left + targetX, textY, 20);
                  g.drawString(Integer.toString(cost), left + costX, textY, 20);
               }

               textY += Tools.rowSize;
               // `shown` has already counted this skill, so cursor position 0 matches `shown ==
               // 1`. The description is drawn only when the skill text has a value.
               if(this.skillCursor + 1 == shown && skill.value != null) {
                  String description = skill.value;
                  short descX = Tools.buttonW;
                  int descY = Tools.buttonX + Tools.rowSize;
                  Tools.drawPlainText(g, description, descX, (Tools.rowSize - Tools.getLineHeight() >> 1) + descY, descWidth, 0, Tools.rowSize);
               }
            }
         }

         g.setColor(0);
         this.gameUi.drawInfoBox(g, Tools.buttonW, Tools.buttonX, "技能介绍", 20);
         short boxX = Tools.buttonW;
         short boxY = Tools.buttonX;
         MainCanvas.drawGridLines(g, 14923881, 7, boxX, Tools.rowSize + boxY, descWidth, Tools.rowSize);
         // An open upgrade confirmation is drawn over the table whenever `pendingSkillSlot` is not
         // -1, including the -2 sent state.
         if(this.pendingSkillSlot != -1) {
            DialogPanel.getInstance().draw(g);
         }

         if(this.dialogOpen) {
            this.drawMessage(g);
         }
      }
   }

   // 0 = attack skill, 1 = innate skill
   public static int getSkillType(int skillId) {
      // Worked cases: id 5 gives 0 (below 21, 5 % 4 = 1); id 7 gives 1 (7 % 4 = 3); id 21 gives 1
      // (not below 21).
      return skillId < 21 && skillId % 4 != 3?0:1;
   }

   private void drawMessage(Graphics g) {
      DialogPanel.getInstance().draw(g);
   }

   /**
    * Picks the portrait for the pet in a list row: a named sprite for ids 100–103, otherwise a
    * "btm" resource or a PNG. `drawLabel` uses this for item 102.
    */
   private void loadPet(int index) {
      if(index >= 0) {
         Tools.debugLog("petshow load pet : " + index);
         // Clearing `petPic` first keeps a previous pet's static picture from being drawn for this
         // one, since `drawLabel` prefers `petPic` over the sprite.
         this.petPic = null;
         Pet pet = GameEngine.getPlayer().getPet(this.petSlots[index]);
         if(pet != null) {
            Stats petType = this.gameUi.findItemTypeById(pet.petId);
            // The shadow sprite is loaded for every existing pet, whatever its type.
            this.shadowSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
            if(petType != null && petType.isValid()) {
               // The four fixed ids use their own sprite names and a fixed frame; frame 3 is used
               // only for id 103.
               if(pet.petId == 101) {
                  this.petSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("r_wolf"), Tools.toRawText("r_wolf"));
                  this.petSprite.setFrame(2);
               } else if(pet.petId == 100) {
                  this.petSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("r_calabash"), Tools.toRawText("r_calabash"));
                  this.petSprite.setFrame(2);
               } else if(pet.petId == 102) {
                  this.petSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("r_kylin"), Tools.toRawText("r_kylin"));
                  this.petSprite.setFrame(2);
               } else if(pet.petId == 103) {
                  this.petSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("r_phnx"), Tools.toRawText("r_phnx"));
                  this.petSprite.setFrame(3);
               } else {
                  Tools.debugLog("petshow pet pic = " + petType.getValue());
                  this.petSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("btm" + petType.getValue()), Tools.toRawText("btm" + petType.getValue()));
               }
            } else if(petType != null) {
               this.petPic = ImageLoader.getInstance().loadImage("/res/pic/btm" + petType.getValue() + ".png");
            }

            Tools.debugLog("pet show loadpet aPet" + this.petSprite);
         }
      }

   }

   /**
    * Loads both icon sheets, builds the pet list, then selects the first row when the player has
    * any pets, or -1 when none.
    */
   private void init() {
      this.infoIcon = Tools.loadImageOrLog("/res/pic/pinfo.png");
      petClassIcon = Tools.loadImageOrLog("/res/pic/petClass.png");
      this.rebuildPetList();
      Tools.debugLog("pet show Num = " + GameEngine.getPlayer().getPetCount());
      if(GameEngine.getPlayer().getPetCount() > 0) {
         this.loadPet(0);
         this.setSelectedPet(0);
      } else {
         this.setSelectedPet(-1);
      }

   }

   private void rebuildPetList() {
      int rows = 5;
      int listX = 0;
      PlayerData player = GameEngine.getPlayer();
      int count = 0;

      // the fighting pet goes first, the others follow in bag order
      for(int i = 0; i < player.getPetCount(); ++i) {
         if((player.getPet(i).flag & 2) == 2) {
            this.petSlots[0] = (byte)i;
            count = 1;
            break;
         }
      }

      for(int i = 0; i < player.getPetCount(); ++i) {
         if((player.getPet(i).flag & 2) == 0) {
            this.petSlots[count] = (byte)i;
            ++count;
         }
      }

      Tools.logBytes(this.petSlots, player.getPetCount());
      Tools.debugLog("petshow new a super line !!");
      int listWidth;
      int scrollHeight;
      int scrollY;
      int scrollX;
      int listY;
      // Geometry of the list and its scroll bar for each layout; portrait layout 0 uses the
      // landscape numbers without the canvas offset.
      if(MainCanvas.layoutMode == 0) {
         if(MainCanvas.isLandscape) {
            listX = MainCanvas.offsetX + 178;
            listY = MainCanvas.offsetY + 91;
            listWidth = 172;
            scrollX = MainCanvas.offsetX + 357;
            scrollY = MainCanvas.offsetY + 66;
            scrollHeight = 232;
         } else {
            listWidth = 172;
            scrollHeight = 232;
            scrollY = 66;
            scrollX = 357;
            listY = 91;
            listX = 178;
         }
      } else if(MainCanvas.layoutMode == 1) {
         listWidth = 130;
         rows = 4;
         scrollHeight = 131;
         scrollY = 71;
         scrollX = 234;
         listX = 100;
         listY = 71;
      } else {
         scrollHeight = 0;
         scrollY = 0;
         scrollX = 0;
         listWidth = 0;
         listY = 0;
      }

      // Creates the `ListBox` once and calls `setup` on it later. Both paths register it as
      // MainCanvas's panel, and with no pets `petList` becomes null, which the other methods
      // check.
      if(this.petList == null) {
         if(GameEngine.getPlayer().getPetCount() != 0) {
            this.petList = new ListBox(listX, listY, listWidth, Tools.rowSize, rows, GameEngine.getPlayer().getPetCount(), 20);
            this.petList.getScrollBar().setX(scrollX);
            this.petList.getScrollBar().setY(scrollY);
            this.petList.getScrollBar().setHeight(scrollHeight);
            this.petList.getScrollBar().setWidth(listWidth);
            this.petList.setRenderer(this);
            MainCanvas.getInstance().setPanel(this.petList);
         } else {
            this.petList = null;
         }
      } else if(GameEngine.getPlayer().getPetCount() != 0) {
         this.petList.setup(listX, listY, listWidth, Tools.rowSize, rows, GameEngine.getPlayer().getPetCount(), 20);
         this.petList.getScrollBar().setX(scrollX);
         this.petList.getScrollBar().setY(scrollY);
         this.petList.getScrollBar().setHeight(scrollHeight);
         this.petList.getScrollBar().setWidth(listWidth);
         this.petList.setRenderer(this);
         MainCanvas.getInstance().setPanel(this.petList);
      } else {
         this.petList = null;
      }

   }

   /**
    * State 6 input: closing the dialog returns to the list. Only text longer than `equipMax` lines
    * is scrolled, with three scroll choice kinds all setting the first drawn line. Always returns
    * false.
    */
   private boolean handleEquipState() {
      Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2 || choice.kind == 1) {
         this.state = 0;
      }

      if(this.equipValue > this.equipMax) {
         Choice scroll = Scene.getInstance().handleKey(MainCanvas.getInstance().eventCode);
         if(scroll.kind == 3) {
            this.equipTier = scroll.value;
         } else if(scroll.kind == 4) {
            this.equipTier = scroll.value;
         } else if(scroll.kind == 11) {
            this.equipTier = scroll.value;
         }
      }

      return false;
   }

   /**
    * State 7 input: the picked bag item is sent as the pet's equipment with request 11, provided
    * its template type is 22. Any other item shows a notice and leaves the picker open.
    */
   private boolean handleItemUse() {
      if(this.petMenu.update()) {
         int itemIndex = this.petMenu.getResult();
         if(itemIndex == -1) {
            this.state = 0;
         } else {
            Item item = GameEngine.getPlayer().getBagItem(itemIndex);
            if(item != null && item.template.type == 22) {
               if(itemIndex >= 0) {
                  this.gameUi.sendEquipChange(11, this.petSlots[this.selectedPet], itemIndex);
               }

               this.state = 0;
            } else {
               this.showNotice("物品不符！");
            }
         }
      }

      return false;
   }

   /**
    * State 5 input for an equipped pet. Choice 0 opens the equipment text (state 6), choice 1
    * sends request 11 with -1 to remove it, and choice 2 or a cancel returns to the list.
    */
   private boolean handleEquipMenu() {
      Choice choice = MenuPanel.getInstance().resolve(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2) {
         Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
         switch(choice.value) {
         case 0:
            Tools.debugLog("pet show go pet equip info 111");
            if(pet.equipment == null) {
               this.state = 0;
               break;
            }

            this.state = 6;
            // Asks for the item definition when the template has no description yet, so the text
            // can fill in once it arrives.
            if(pet.equipment.template != null && pet.equipment.template.description == null) {
               GameEngine.requestItemDef(pet.equipment.id);
            }

            Tools.debugLog("pet show go pet equip info ");
            DialogPanel.getInstance().showOptions("宠物装备", null, null, this);
            this.equipTier = 0;
            // Lines that fit: with a `contentWidth` of 300 and a line height of 18, the view holds
            // 300 / 20 = 15 lines.
            this.equipMax = DialogPanel.contentWidth / (Tools.getLineHeight() + 2);
            Scene.getInstance().openView(Scene.viewX, Scene.viewY, Scene.viewWidth, 10, this.equipMax);
            break;
         case 1:
            this.state = 0;
            if(pet.equipment != null) {
               this.gameUi.sendEquipChange(11, this.petSlots[this.selectedPet], -1);
            }
            break;
         case 2:
            this.state = 0;
            break;
         default:
            break;
         }
      } else if(choice.kind == 1) {
         this.state = 0;
      }

      return false;
   }

   /**
    * State 1 input for the pet menu opened by `showPetMenu`. It returns true only when
    * `actionMode` is 1–3 and the first option is chosen, and false on every other path.
    */
   private boolean handleActionMenu() {
      boolean result = true;
      Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
      if(pet == null) {
         this.state = 0;
         result = false;
      } else {
         Choice choice = MenuPanel.getInstance().resolve(MainCanvas.getInstance().eventCode);
         if(choice.kind == 2) {
            if(this.actionMode == 0) {
               // Resetting to the list first means that options which only send a request also
               // close the menu.
               this.state = 0;
               // "道具" opens the bag picker (state 3), reusing the list widget while it is in item mode.
               if(choice.value == 0) {
                  this.state = 3;
                  // The picker is rebuilt unless it is already in item mode, because state 7
                  // builds it in the other mode.
                  if(this.petMenu == null || !this.petMenuItemMode) {
                     this.petMenu = new BackPackWidget(this.gameUi, 1);
                     this.petMenuItemMode = true;
                  }

                  this.petMenu.setFlag(0);
               } else if(choice.value == 1) {
                  // Builds a fresh dialog for the growth view; `handleRebirth` handles it in state
                  // 2.
                  messageBox = new DialogPanel();
                  messageBox.showOptionsCentered(pet.name + (pet.isBound()?"[绑]":""), null, new String[]{"归元", "返回"}, null, this, true);
                  this.state = 2;
               } else if(choice.value == 2) {
                  // Entering the skill panel starts on the attack tab with no upgrade pending;
                  // `refreshSkillList` then resets the cursor and fetches text.
                  this.state = 4;
                  this.tabIndex = 0;
                  this.skillScroll = 0;
                  this.pendingSkillSlot = -1;
                  this.refreshSkillList();
               } else if(choice.value == 3) {
                  // An unbound pet needs confirmation (dialog action 3), while a bound one is sent
                  // to fight at once and the rows are rebuilt.
                  if(!pet.isBound()) {
                     this.openDialog(3, "宠物出战即绑定,是否真的要出战？", false);
                  } else {
                     this.gameUi.sendPetAction(4, this.petSlots[this.selectedPet]);
                     this.rebuildPetList();
                  }
               } else if(choice.value == 4) {
                  this.gameUi.sendPetAction(5, this.petSlots[this.selectedPet]);
               } else if(choice.value == 5) {
                  this.gameUi.sendPetAction(6, this.petSlots[this.selectedPet]);
               } else if(pet.isSummonable() && choice.value == 6) {
                  this.gameUi.sendPetAction(7, this.petSlots[this.selectedPet]);
               } else if(choice.value == (pet.isSummonable()?7:6)) {
                  // Abandon is refused while the pet is locked or wears equipment; otherwise it
                  // asks for confirmation as action 2.
                  if(pet.locked) {
                     this.showNotice("请解锁后再进行此操作！");
                  } else if(pet.equipId > 0) {
                     this.showNotice("请卸下宠物铠甲后再进行此操作!");
                  } else {
                     this.openDialog(2, "是否真的要遗弃？", false);
                  }
               } else if(choice.value == (pet.isSummonable()?8:7)) {
                  // Renaming needs level 35 or more and intimacy of at least 10000. The
                  // confirmation is action 4; a failing pet returns to the list with a message.
                  if(pet.level >= 35 && pet.intimacy >= 10000) {
                     this.openDialog(4, "确定要消耗1000宠物亲密进行改名吗？", true);
                  } else {
                     this.state = 0;
                     if(pet.level < 35) {
                        this.showMessage("只有35级以上的宠物才能改名");
                     } else {
                        this.showMessage("只有亲密度达到10000以上的宠物才能改名");
                     }
                  }
               } else if(choice.value == (pet.isSummonable()?9:8)) {
                  // A locked pet prompts for the password and stores its bag index in
                  // `gameUi.itemCount`. An unlocked one is marked locked locally and request 10 is
                  // sent, but only when a security code is set.
                  if(pet.locked) {
                     this.gameUi.sendNameRequest(40, "请输入安全锁密码");
                     this.gameUi.itemCount = this.petSlots[this.selectedPet];
                  } else if(GameEngine.getPlayer().getSecurityCode() != null && GameEngine.getPlayer().getSecurityCode().length() >= 1) {
                     pet.locked = true;
                     this.gameUi.sendPetAction(10, this.petSlots[this.selectedPet]);
                  } else {
                     this.showNotice("您还未设置安全锁密码！");
                  }
               }
            } else if(this.actionMode == 1) {
               // In the short modes, option 0 returns true to the caller without changing `state`,
               // and option 1 opens the growth dialog.
               if(choice.value == 0) {
                  return result;
               }

               if(choice.value == 1) {
                  int quality = pet.getQuality();
                  messageBox = new DialogPanel();
                  messageBox.showOptionsWithLabels("成长品质:" + ItemData.qualityNames[quality - 1], null, new String[]{"用归元露", "取消"}, null, this);
                  this.state = 2;
               }
            } else if(this.actionMode == 2) {
               if(choice.value == 0) {
                  return result;
               }

               if(choice.value == 1) {
                  int quality = pet.getQuality();
                  messageBox = new DialogPanel();
                  messageBox.showOptionsWithLabels("成长品质:" + ItemData.qualityNames[quality - 1], null, new String[]{"用归元露", "取消"}, null, this);
                  this.state = 2;
               }
            } else if(this.actionMode == 3) {
               if(choice.value == 0) {
                  return result;
               }

               if(choice.value == 1) {
                  int quality = pet.getQuality();
                  messageBox = new DialogPanel();
                  messageBox.showOptionsWithLabels("成长品质:" + ItemData.qualityNames[quality - 1], null, new String[]{"用归元露", "取消"}, null, this);
                  this.state = 2;
               }
            }
         } else if(choice.kind == 1) {
            this.state = 0;
         }

         result = false;
      }

      return result;
   }

   /**
    * State 10 input. A first tap on a stat row selects it, and a second tap on that row's
    * right-hand button adds a point. Keys move the row, add a point, commit or cancel. Row 0 never
    * takes points.
    */
   private boolean handlePointAllocation() {
      boolean confirm = false;
      if(MainCanvas.layoutMode == 0) {
         if(MainCanvas.isLandscape) {
            for(int i = 0; i < 6; ++i) {
               // In landscape the rows are 37 pixels apart from y 130. The add-point button is the
               // 52 pixels from x 728 inside each 184-pixel row.
               if(this.gameUi.isInRange(MainCanvas.offsetX + 598, i * 37 + 130 + MainCanvas.offsetY, 184, 32, true)) {
                  if(this.selectedStat != i) {
                     this.selectedStat = i;
                  } else if(this.gameUi.isInRange(MainCanvas.offsetX + 728, i * 37 + 130 + MainCanvas.offsetY, 52, 32, false) && i != 0) {
                     confirm = true;
                  }
               }
            }
         } else {
            for(int i = 0; i < 6; ++i) {
               if(this.gameUi.isInRange(598, i * 37 + 130, 184, 32, true)) {
                  if(this.selectedStat != i) {
                     this.selectedStat = i;
                  } else if(this.gameUi.isInRange(728, i * 37 + 130, 52, 32, false) && i != 0) {
                     confirm = true;
                  }
               }
            }
         }
      } else if(MainCanvas.layoutMode == 1) {
         for(int i = 0; i < 6; ++i) {
            if(this.gameUi.isInRange(355, i * 25 + 82, 117, 25, true)) {
               if(this.selectedStat != i) {
                  this.selectedStat = i;
               } else if(this.gameUi.isInRange(435, i * 25 + 82, 36, 24, false) && i != 0) {
                  confirm = true;
               }
            }
         }
      }

      // Flag 4096 moves the row up and 32768 moves it down, clamped to 0–5.
      if(this.gameUi.hasFlag(4096)) {
         if(this.selectedStat > 0) {
            --this.selectedStat;
         }
      } else if(this.gameUi.hasFlag(32768)) {
         if(this.selectedStat < 5) {
            ++this.selectedStat;
         }
      } else {
         // Flags 1 and 262144 take the cancel branch below, which discards the pending points.
         if(!this.gameUi.hasFlag(1) && !this.gameUi.hasFlag(262144)) {
            if(confirm || this.gameUi.hasFlag(65536)) {
               Tools.debugLog("pet show add point -----foucs = " + this.selectedPet);
               Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
               // A point is added only while free points exceed the pending total. With 3 free and
               // 3 pending, nothing more is added.
               if(pet != null && pet.freePoints - this.getPointsTotal() > 0 && this.selectedStat != 0) {
                  ++this.pointsAdded[this.selectedStat - 1];
                  Tools.debugLog("pet show add point -----");
               }

               // Returning here skips the list and equipment touch checks for this event.
               return false;
            }

            if(this.gameUi.hasFlag(131072)) {
               Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
               if(pet != null && this.getPointsTotal() > 0) {
                  // send one command per allocated point
                  for(int stat = 0; stat < 5; ++stat) {
                     for(int n = 0; n < this.pointsAdded[stat]; ++n) {
                        this.gameUi.sendEquipChange(0, this.petSlots[this.selectedPet], stat + 1);
                        pet.addPoint(stat + 1);
                     }
                  }

                  this.pointsAdded = new int[5];
                  this.state = 0;
               } else {
                  this.state = 0;
               }

               // Moving the touch off-screen makes the list check below skip this event.
               BaseCanvas.touchX = -1000;
            }
         } else {
            if(this.getPointsTotal() > 0) {
               this.pointsAdded = new int[5];
               this.state = 0;
            } else {
               this.state = 0;
            }

            BaseCanvas.touchX = -1000;
         }

         // A touch on another list row switches pets and drops the pending points, while a confirm
         // on a row opens that pet's menu.
         if(BaseCanvas.touchX > 0) {
            Choice choice = this.petList.handleKey(MainCanvas.getInstance().eventCode);
            if(choice.kind == 5) {
               this.pointsAdded = new int[5];
               this.setSelectedPet(choice.value);
               this.loadPet(choice.value);
               this.state = 0;
            } else if(choice.kind == 2) {
               this.setSelectedPet(choice.value);
               this.loadPet(choice.value);
               this.showPetMenu(choice.value);
            }
         }

         // Position of the equipment slot, the same one `update` tests in state 0.
         int buttonX = 722;
         int buttonY = 67;
         if(MainCanvas.layoutMode == 0) {
            buttonX = MainCanvas.isLandscape?MainCanvas.offsetX + 722:722;
            buttonY = MainCanvas.isLandscape?MainCanvas.offsetY + 67:67;
         } else if(MainCanvas.layoutMode == 1) {
            buttonX = 435;
            buttonY = 41;
         }

         // Touching the equipment slot drops the pending points before opening the equipment menu
         // or picker.
         if(BaseCanvas.isTouched(buttonX, buttonY, SlotFrame.slotWidth, SlotFrame.slotHeight)) {
            this.pointsAdded = new int[5];
            this.openPetMenu();
         }
      }

      return false;
   }

   /**
    * State 2 input for the growth dialog. On confirm it checks the item, the lock and the
    * equipment. A pet above level 1 asks for confirmation (action 1); a level-1 pet sends request
    * 6 at once.
    */
   private void handleRebirth() {
      Choice choice = messageBox.handleEvent(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2) {
         PlayerData player = GameEngine.getPlayer();
         int itemIndex = player.findItemIndex(631);
         // The early returns also skip the shop button test below for this event.
         if(itemIndex == -1) {
            this.showNotice("归元露已用完,请到商城购买！");
            return;
         }

         Pet pet = player.getPet(this.petSlots[this.selectedPet]);
         if(pet.locked) {
            this.showNotice("请解锁后再进行此操作！");
            return;
         }

         if(pet.equipId > 0) {
            this.showNotice("请卸下宠物铠甲后再使用归元露!");
            return;
         }

         if(pet.level > 1) {
            this.openDialog(1, "归原后宠物等级将回到1级，并遗忘所有天生技能", true);
            return;
         }

         this.gameUi.sendEquipChange(6, this.petSlots[this.selectedPet], itemIndex);
      } else if(choice.kind == 1) {
         this.state = 0;
      }

      // The button size matches the 50 or 35 pixels `drawPetInfo` leaves between `iconX` and the
      // panel edge.
      int buttonHeight;
      int buttonWidth;
      if(MainCanvas.layoutMode == 0) {
         buttonHeight = 50;
         buttonWidth = 50;
      } else if(MainCanvas.layoutMode == 1) {
         buttonHeight = 35;
         buttonWidth = 35;
      } else {
         buttonHeight = 0;
         buttonWidth = 0;
      }

      // the shop button drawn next to the rebirth item slot
      if(this.gameUi.isInRange(iconX, contentBottom + 2, buttonWidth, buttonHeight, false)) {
         // Touching the shop icon resets the UI, requests data 3 and records the selected row and
         // flag 9 before showing the waiting text.
         this.gameUi.resetUi();
         this.gameUi.requestData(3);
         this.gameUi.setPendingTarget(this.selectedPet);
         this.gameUi.setPendingFlag(9);
         this.gameUi.setRequest("进入商城，请稍后……", true);
      }

   }

   /**
    * Resets the cursor and scroll to the top. It also asks for the description of the first skill
    * on the current tab when its text value is still null.
    */
   private void refreshSkillList() {
      PlayerData player = GameEngine.getPlayer();
      Pet pet = null;
      if(this.petList != null) {
         if(this.selectedPet >= 0) {
            pet = player.getPet(this.petSlots[this.selectedPet]);
         }

         int index = -1;

         for(int i = 0; i < pet.getSkillCount(); ++i) {
            if(getSkillType(pet.getSkillId(i)) == this.tabIndex) {
               this.skillCursor = 0;
               index = i;
               break;
            }
         }

         if(index >= 0) {
            int skillId = pet.getSkillId(index);
            if(this.gameUi.findItemById(skillId).value == null) {
               this.gameUi.sendIdRequest(skillId);
            }
         }

         this.skillCursor = 0;
         this.skillScroll = 0;
      }

   }

   /**
    * Runs in two phases chosen by `pendingSkillSlot`. At -1 it handles tab and row touches and
    * finds the skill book; otherwise it feeds the upgrade dialog.
    */
   private void handleSkillUpgrade() {
      if(this.pendingSkillSlot == -1) {
         int left = Tools.padX;
         int tabY = Tools.padY;

         for(int i = 0; i < 2; ++i) {
            // Touching a tab other than the current one switches to it and resets the list through
            // `refreshSkillList`.
            if(this.gameUi.isInRange(left, tabY, Tools.gridCellW, Tools.gridCellH, false) && this.tabIndex != i) {
               this.tabIndex = i;
               this.refreshSkillList();
            }

            tabY += Tools.lineGap;
         }

         int listWidth = 420;
         if(MainCanvas.layoutMode == 0) {
            left = MainCanvas.isLandscape?MainCanvas.offsetX + 134:134;
            listWidth = 420;
         } else if(MainCanvas.layoutMode == 1) {
            left = 97;
            listWidth = 243;
         }

         int listY = Tools.buttonX + Tools.rowSize;
         PlayerData player = GameEngine.getPlayer();
         Pet pet = player.getPet(this.petSlots[this.selectedPet]);
         int matching = 0;

         for(int i = 0; i < pet.getSkillCount(); ++i) {
            matching = getSkillType(pet.getSkillId(i)) == this.tabIndex?matching + 1:matching;
         }

         boolean confirmed = false;
         // At most seven rows can be touched, matching the seven grid rows drawn.
         int visible = matching > 7?7:matching;

         for(int i = 0; i < visible; ++i) {
            // Visible row i maps to cursor position `skillScroll + i`. A tap on the row already
            // under the cursor confirms it.
            if(this.gameUi.isInRange(left, Tools.rowSize * i + listY, listWidth, Tools.rowSize, false)) {
               if(this.skillCursor != this.skillScroll + i) {
                  this.skillCursor = this.skillScroll + i;
               } else {
                  confirmed = true;
               }
               break;
            }
         }

         if(!confirmed && !this.gameUi.hasFlag(131072)) {
            if(this.gameUi.hasFlag(262144)) {
               this.state = 0;
               this.skillScroll = 0;
            }

            return;
         }

         // On the attack tab, confirming just closes the panel.
         if(this.tabIndex == 0) {
            this.state = 0;
            this.skillScroll = 0;
            return;
         }

         int index = 0;
         int found = -1;
         int selectedId;

         // Walks skills counting only innate ones. Example: ids {5, 7, 22} with cursor 1 match 7
         // as 0 and 22 as 1, giving `selectedId` 22 and index 2.
         while(true) {
            if(index >= pet.getSkillCount()) {
               selectedId = -1;
               break;
            }

            selectedId = pet.getSkillId(index);
            if(getSkillType(selectedId) == 1) {
               ++found;
               if(this.skillCursor == found) {
                  break;
               }
            }

            ++index;
         }

         // `found` stays -1 only when the pet has no innate skill.
         if(found == -1) {
            this.state = 0;
            this.skillScroll = 0;
            return;
         }

         // Level 100 is the cap.
         if(pet.getSkillLevel(index) >= 100) {
            this.showNotice("该技能已经升到了顶级！");
            return;
         }

         // pairs of (skill book item id, skill id)
         int book;
         // Checks only the skill-id entries at odd positions. Example: a four-entry table checks
         // entries 1 and 3; a miss leaves `book` at 4, the table length.
         for(book = 0; book < ItemData.skillBookPairs.length && selectedId != ItemData.skillBookPairs[book + 1]; book += 2) {
         }

         if(book >= ItemData.skillBookPairs.length) {
            this.showNotice("没有该技能!");
            return;
         }

         int bookSlot = player.findItemIndex(ItemData.skillBookPairs[book]);
         if(bookSlot == -1) {
            this.showNotice("背包里没有该技能的技能学习书!");
            return;
         }

         // Stores the book's bag index, which shows the book in the dialog body and switches later
         // events to the dialog phase.
         this.pendingSkillSlot = bookSlot;
         DialogPanel.getInstance().showOptionsWithLabels("升级技能", null, new String[]{"升级", "取消"}, null, this);
         return;
      }

      Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2) {
         // After sending, the slot becomes -2, so further confirms do nothing until a reply resets
         // it.
         if(this.pendingSkillSlot != -2) {
            Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
            int skillId = -1;
            int counted = 0;

            // Finds the skill id again by cursor position among innate skills; with no match, -1
            // is sent.
            for(int i = 0; i < pet.getSkillCount(); ++i) {
               int id = pet.getSkillId(i);
               if(getSkillType(id) == 1) {
                  if(this.skillCursor == counted) {
                     skillId = id;
                     break;
                  }

                  ++counted;
               }
            }

            this.pendingSkillSlot = -2;
            this.gameUi.sendEquipChange(10, this.petSlots[this.selectedPet], skillId);
         }
      } else if(choice.kind == 1) {
         this.pendingSkillSlot = -1;
      }
   }

   /**
    * Runs the action stored by `openDialog` when the shared dialog is confirmed, then closes it;
    * `showNotice` uses action 0, which only closes.
    */
   private void handleDialogResult() {
      Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2) {
         if(this.dialogAction == 1) {
            // The item index is looked up again, because the bag may have changed since the dialog
            // opened.
            int itemIndex = GameEngine.getPlayer().findItemIndex(631);
            if(itemIndex >= 0) {
               this.gameUi.sendEquipChange(6, this.petSlots[this.selectedPet], itemIndex);
            }
         } else if(this.dialogAction == 2) {
            this.gameUi.sendPetAction(8, this.petSlots[this.selectedPet]);
         } else if(this.dialogAction == 3) {
            this.gameUi.sendPetAction(4, this.petSlots[this.selectedPet]);
            // Rebuilding reorders the rows from the pets' current flag bits.
            this.rebuildPetList();
         } else if(this.dialogAction == 4) {
            // Stores the pet's bag index in `gameUi.cooldown` before sending request 37.
            this.gameUi.cooldown = this.petSlots[this.selectedPet];
            this.gameUi.sendHeartbeat(37);
         }

         this.dialogOpen = false;
      } else if(choice.kind == 1) {
         this.dialogOpen = false;
         // Cancelling the rename also leaves the pet menu state.
         if(this.dialogAction == 4) {
            this.state = 0;
         }
      }

   }

   /**
    * Clears `messageShown` when the dialog reports either choice kind 1 or 2. This serves every
    * message from `showMessage` and `onRenamed`.
    */
   private void clearRenameFlag() {
      Choice choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
      if(choice.kind == 2 || choice.kind == 1) {
         this.messageShown = false;
      }

   }

   @Override
   public int drawContent(Graphics g, int x, int y) {
      int height = 0;
      if(this.petList != null) {
         if(this.state == 2) {
            // `contentBottom` keeps the slot row y for the shop hit test in `handleRebirth`.
            contentBottom = drawPetInfo(g, GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]), x, y);
            height = contentBottom;
         } else if(this.state == 6) {
            GameEngine.getPlayer();
            Item equipment = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]).equipment;
            if(equipment != null) {
               int textX = x + 10;
               // Loads the template and icon lazily the first time the equipment text is shown.
               if(equipment.icon == null) {
                  if(equipment.template == null) {
                     equipment.template = ItemManager.getInstance().getItem(equipment.getId());
                  }

                  equipment.icon = ImageLoader.getInstance().loadImage(equipment.template.value);
               }

               if(equipment.icon != null) {
                  g.drawImage(equipment.icon, textX, y, 20);
               }

               BackPackWidget.drawItemName(equipment, g, textX + 28, y);
               int textY = y + 22;
               // Text is built on first use and rebuilt when the template asks for it, both at the
               // dialog's text width.
               if(equipment.textFormat == null) {
                  Tools.debugLog("---back pack will not print");
                  equipment.buildText(DialogPanel.textWidth);
               }

               if(equipment.template.needsRebuild) {
                  Tools.debugLog("---back pack remake once!!!");
                  equipment.buildText(DialogPanel.textWidth);
               }

               if(equipment.textFormat != null) {
                  this.equipValue = equipment.textFormat.length();
                  if(this.equipValue != 0) {
                     Scene.getInstance().drawLabel(this.equipValue);
                  }

                  textY += 30;
                  // Draws from line `equipTier + 1`, showing at most `equipMax` lines.
                  equipment.textFormat.draw(g, equipment.textFormat, textX, textY, Tools.getLineHeight() + 2, this.equipTier + 1, this.equipMax);
               }
            }
         } else if(this.state == 4 && this.pendingSkillSlot != -1) {
            int textX = x + 10;
            int lineStep = Tools.getLineHeight() + 2;
            g.setColor(0);
            Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
            int index = 0;
            int counted = 0;
            int skillId = 0;

            // Finds the skill under the cursor among innate skills, as `handleSkillUpgrade` does.
            while(true) {
               if(index >= pet.getSkillCount()) {
                  index = counted;
                  break;
               }

               skillId = pet.getSkillId(index);
               if(getSkillType(skillId) == 1) {
                  if(this.skillCursor == counted) {
                     break;
                  }

                  ++counted;
               }

               ++index;
            }

            g.drawString(this.gameUi.findItemById(skillId).name, textX, y, 20);
            int lineY = lineStep * 2 + y;
            int level = pet.getSkillLevel(index);
            g.drawString("升至" + (level + 1) + "级消耗：", textX, lineY, 20);
            lineY += lineStep;
            // The cost tables are indexed by `level - 1`: a level-5 skill reads entry 4 to show
            // the cost of reaching level 6.
            g.drawString("修为：" + ItemData.skillCultivationCosts[level - 1], textX, lineY, 20);
            lineY += lineStep;
            g.drawString("道行：" + ItemData.skillDaoCosts[level - 1], textX, lineY, 20);
            lineY += lineStep;
            g.drawString("银子：" + ItemData.skillSilverCosts[level - 1], textX, lineY, 20);
            lineY += lineStep + 10;
            SlotFrame.drawSlotFrameAlt(g, textX, lineY);
            Item book;
            // At -2 (request sent) no book is shown.
            if(this.pendingSkillSlot < 0) {
               book = null;
            } else {
               book = GameEngine.getPlayer().getBagItem(this.pendingSkillSlot);
            }

            if(book != null) {
               if(book.icon == null) {
                  book.template = ItemManager.getInstance().getItem(book.getId());
                  book.icon = ImageLoader.getInstance().loadImage(book.template.value);
               }

               if(book.icon != null) {
                  g.drawImage(book.icon, SlotFrame.iconOffsetX + textX, SlotFrame.iconOffsetY + lineY, 20);
               }

               String title = book.template.name;
               lineY += 28;
               g.drawString(title, textX + 72, lineY, 20);
            }

            return height;
         }
      }

      return height;
   }

   @Override
   public int drawContent(Graphics g, int x, int y, int width) {
      return 0;
   }

   /**
    * Only 0–3 have meaning in `showPetMenu` and `handleActionMenu`.
    */
   public void setActionMode(int mode) {
      this.actionMode = (byte)mode;
   }

   /**
    * A result of 0 shows the text given by the caller, while any other value shows the success
    * text. Both set `messageShown` so `update` waits for it to close.
    */
   public void onRenamed(int result, String text) {
      if(result == 0) {
         this.messageShown = true;
         DialogPanel.getInstance().showMessage(text);
      } else {
         this.messageShown = true;
         DialogPanel.getInstance().showMessage("改名成功！");
      }

   }

   /**
    * Draws the frame and panels, the list, the widget layout, then the overlay for the current
    * state, with notices last so they stay on top.
    */
   public void draw(Graphics g) {
      MainCanvas.drawDialogBox(g, "宠物状态", "确定", "取消");
      if(MainCanvas.layoutMode == 0) {
         MainCanvas.drawPanel(g, Tools.panelLeft + MainCanvas.offsetX, Tools.panelTop + MainCanvas.offsetY, 389, Tools.panelHeight);
         MainCanvas.drawPanel(g, MainCanvas.offsetX + 401, Tools.panelTop + MainCanvas.offsetY, 390, 294);
         MainCanvas.drawPanel(g, MainCanvas.offsetX + 401, MainCanvas.offsetY + 359, 390, 55);
         MainCanvas.drawHighlightBox(g, MainCanvas.offsetX + 592, MainCanvas.offsetY + 127, 195, 227);
         // The highlight uses the same 37-pixel row geometry as the hit tests in point allocation.
         if(this.state == 10) {
            g.setColor(14127368);
            g.fillRect(MainCanvas.offsetX + 598, MainCanvas.offsetY + 130 + this.selectedStat * 37, 184, 32);
         }
      } else if(MainCanvas.layoutMode == 1) {
         MainCanvas.drawPanel(g, Tools.panelLeft, Tools.panelTop, 254, Tools.panelHeight);
         MainCanvas.drawPanel(g, 260, Tools.panelTop, 216, 194);
         MainCanvas.drawPanel(g, 260, 237, 216, 42);
         MainCanvas.drawHighlightBox(g, 350, 79, 123, 155);
         if(this.state == 10) {
            g.setColor(14127368);
            g.fillRect(355, this.selectedStat * 25 + 82, 117, 25);
         }
      }

      if(this.petList != null) {
         this.petList.draw(g);
         MainCanvas.drawGridLines(g, 14923881, Tools.charSpacing - 1, this.petList.getX(), this.petList.getY(), this.petList.getWidth(), Tools.rowSize);
      }

      this.widget.drawAll(g);
      // The skill panel draws its own dialogs, so the other overlays are skipped in state 4.
      if(this.state == 4) {
         this.drawSkillPanel(g);
      } else {
         if(this.state == 1) {
            MenuPanel.getInstance().draw(g);
         } else if(this.state == 2) {
            messageBox.draw(g);
         } else if(this.state == 5) {
            MenuPanel.getInstance().draw(g);
         } else if(this.state == 6) {
            DialogPanel.getInstance().draw(g);
            if(this.equipValue > this.equipMax) {
               Scene.getInstance().draw(g);
            } else {
               Scene.getInstance().drawFront(g);
            }
         }

         // States 3 and 7 both show the shared bag widget, in item or equipment mode.
         if(this.state == 3 || this.state == 7) {
            this.petMenu.draw(g);
         }

         if(this.dialogOpen) {
            DialogPanel.getInstance().draw(g);
         }

         if(this.messageShown) {
            this.drawDialog(g);
         }

      }
   }

   @Override
   public void drawBackground(Graphics g, int index, int x, int y, int width, int height, int anchor) {
      // List rows get a small frame as their background.
      MainCanvas.drawSmallFrame(g, x, y, width);
   }

   @Override
   public void drawItemSelected(Graphics g, int index, int x, int y, int width, int height, int anchor, ListBox list) {
   }

   @Override
   public void drawLabel(Graphics g, int itemId, short x, short y, short width) {
      PlayerData player = GameEngine.getPlayer();
      Pet pet;
      if(this.selectedPet >= 0) {
         pet = player.getPet(this.petSlots[this.selectedPet]);
      } else {
         pet = null;
      }

      if(itemId == 101) {
         g.drawString("选择宠物(" + player.getPetCount() + "/" + player.getPetCapacity() + ")", x, y, 20);
      } else if(itemId == 102) {
         int spriteOffsetY;
         int frameHeight;
         int frameWidth;
         if(MainCanvas.layoutMode == 0) {
            spriteOffsetY = 45;
            frameHeight = 136;
            frameWidth = 157;
         } else if(MainCanvas.layoutMode == 1) {
            spriteOffsetY = 25;
            frameHeight = 83;
            frameWidth = 94;
         } else {
            spriteOffsetY = 0;
            frameHeight = 136;
            frameWidth = 157;
         }

         MainCanvas.drawHighlightBox(g, x, y, frameWidth, frameHeight);
         if(pet != null) {
            // The shadow sits below the frame centre by `spriteOffsetY`, and the sprite is drawn 5
            // pixels above it.
            this.shadowSprite.draw(g, 0, x + (frameWidth >> 1), (frameHeight >> 1) + y + spriteOffsetY, true, 0);
            // A static picture from `loadPet` wins over the sprite.
            if(this.petPic != null) {
               g.drawImage(this.petPic, (frameWidth >> 1) + x, (frameHeight >> 1) + y, 3);
            } else {
               this.petSprite.draw(g, (frameWidth >> 1) + x, (frameHeight >> 1) + y + spriteOffsetY - 5, 0);
            }
         }
      } else if(itemId == 126) {
         String skills = "";
         if(pet != null) {
            for(int i = 0; i < pet.getSkillCount(); ++i) {
               int skillId = pet.getSkillId(i);
               TextStyle skill = this.gameUi.findItemById(skillId);
               skills = skills + skill.name + "(" + pet.getSkillLevel(i) + ") ";
            }

            Tools.drawPlainText(g, skills, x, y, width, 0, Tools.rowHeight);
            return;
         }
      } else if(itemId == 119) {
         SlotFrame.drawSlotFrame(g, x, y);
         if(pet != null && pet.equipId != 0) {
            if(pet.equipment.template == null) {
               pet.equipment.template = this.gameUi.getOrCreateEntry(pet.equipment.getId());
            }

            if(pet.equipment.template.isLoaded()) {
               pet.equipment.icon = ImageLoader.getInstance().loadImage(pet.equipment.template.value);
            }

            if(pet.equipment.icon != null) {
               g.drawImage(pet.equipment.icon, SlotFrame.iconOffsetX + x, SlotFrame.iconOffsetY + y, 20);
            }
         }
      } else if(itemId == 127) {
         if(pet != null && pet.equipId != 0) {
            g.setColor(0);
            pet.equipment.draw(g);
            g.drawString("+" + pet.equipment.value + " " + pet.equipment.template.name, x, y, 20);
         }
      } else {
         MainCanvas.getInstance().drawFrame(g, x, y, width, 20);
         if(pet != null) {
            short textX = (short)(x + 6);
            short textY = (short)(y + 3);
            g.setColor(0);
            switch(itemId) {
            case 103:
               g.drawString(String.valueOf(pet.level), textX, textY, 20);
               break;
            case 104:
               g.drawString(String.valueOf(pet.power), textX, textY, 20);
               break;
            case 105:
               g.drawString(String.valueOf(pet.spirit), textX, textY, 20);
               break;
            case 106: {
               int quality = pet.getQuality();
               if(quality >= 1) {
                  g.drawString(ItemData.qualityNames[quality - 1], textX, textY, 20);
               }
               break;
            }
            case 107: {
               int grade = pet.grade;
               // Grade 0 shows "无"; otherwise grade n shows `gradeNames[n - 1]`.
               if(grade == 0) {
                  g.drawString("无", textX, textY, 20);
                  break;
               }

               String[] gradeNames = ItemData.gradeNames;
               --grade;
               g.drawString(gradeNames[grade], textX, textY, 20);
               break;
            }
            // Bars fill the whole field, so the text padding added above is removed first.
            case 109:
               textX -= 6;
               textY -= 3;
               this.gameUi.drawHpBar(g, textX, textY, width, pet.hp, pet.getMaxHp());
               break;
            case 110:
               textX -= 6;
               textY -= 3;
               this.gameUi.drawHpBar2(g, textX, textY, width, pet.mp, pet.getMaxMp());
               break;
            case 111:
               textX -= 6;
               textY -= 3;
               this.gameUi.drawHpBarAlt(g, textX, textY, width, pet.exp, pet.getMaxExp());
               break;
            case 112:
               g.drawString(String.valueOf(pet.getAttack()), textX, textY, 20);
               break;
            case 113:
               g.drawString(String.valueOf(pet.getDefense()), textX, textY, 20);
               break;
            case 114:
               g.drawString(String.valueOf(pet.getSpeed()), textX, textY, 20);
               break;
            case 115:
               g.drawString(String.valueOf(pet.growthBonus), textX, textY, 20);
               break;
            case 116:
               g.drawString(String.valueOf(pet.getAccuracy()), textX, textY, 20);
               break;
            case 117:
               g.drawString(String.valueOf(pet.intimacy), textX, textY, 20);
               break;
            case 118:
               g.drawString(String.valueOf(pet.getEvasion()), textX, textY, 20);
               break;
            case 120:
               // Shows free points minus those pending, so the number drops as points are
               // assigned.
               g.drawString(String.valueOf(pet.freePoints - this.getPointsTotal()), textX, textY, 20);
               break;
            default:
               break;
            }

            if(itemId >= 121 && itemId <= 125) {
               // Base stat plus pending points: `baseStats[2]` of 40 with 3 pending shows 43 in
               // field 123. The arrow points up while free points remain.
               g.drawString(String.valueOf(pet.baseStats[itemId - 121] + this.pointsAdded[itemId - 121]), textX, textY, 20);
               if(MainCanvas.layoutMode == 0) {
                  if(pet.freePoints > 0) {
                     SlotFrame.drawArrowUp(g, textX + 82, textY - 4);
                  } else {
                     SlotFrame.drawArrowDown(g, textX + 82, textY - 4);
                  }
               } else if(MainCanvas.layoutMode == 1) {
                  if(pet.freePoints > 0) {
                     SlotFrame.drawArrowUp(g, textX + 38, textY - 3);
                  } else {
                     SlotFrame.drawArrowDown(g, textX + 38, textY - 3);
                  }
               }
            }
         }
      }

   }

   /**
    * Clears the pending upgrade. Reads a second byte only when the first is 10, and reads the
    * notice text only when both match.
    */
   public void onSkillResult(PacketReader reader) {
      this.pendingSkillSlot = -1;
      if(reader.readUnsignedByte() == 10 && reader.readUnsignedByte() == 0) {
         this.showNotice(reader.readString());
      }

   }

   public void showMessage(String text) {
      this.messageShown = true;
      DialogPanel.getInstance().showMessage(text);
   }

   @Override
   public Choice getKeyResult() {
      return null;
   }

   /**
    * Rebuilds the rows and pulls the selection back inside the pet count. With no pets, it becomes
    * -1 and nothing is reloaded.
    */
   public void refreshSelection(int unused) {
      this.rebuildPetList();
      if(this.getSelectedIndex() >= GameEngine.getPlayer().getPetCount()) {
         this.setSelectedPet(GameEngine.getPlayer().getPetCount() - 1);
      }

      if(this.getSelectedIndex() >= 0) {
         this.loadPet(this.getSelectedIndex());
         this.petList.setIndex(this.getSelectedIndex());
      }

   }

   @Override
   public void drawItem(Graphics g, int index, int x, int y, int width, int height, int anchor) {
      g.setColor(16637580);
      g.fillRect(x, y, width, height);
   }

   @Override
   public void drawBackgroundSelected(Graphics g, int index, int x, int y, int width, int height, int anchor, ListBox list) {
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      Pet pet = GameEngine.getPlayer().getPet(this.petSlots[index]);
      if(pet != null) {
         int iconCount;
         // status icons are laid out two per column
         if((pet.flag & 1) == 1) {
            Tools.drawImageClipped(g, this.infoIcon, 0, 12, 12, 12, x + 6, y + 3);
            iconCount = 1;
         } else {
            iconCount = 0;
         }

         if((pet.flag & 2) == 2) {
            int iconLeft = x + 6 + iconCount / 2 * 13;
            int iconTop = y + 3 + iconCount % 2 * 13;
            Tools.drawImageClipped(g, this.infoIcon, 0, 0, 12, 12, iconLeft, iconTop);
            ++iconCount;
         }

         if((pet.flag & 8) == 8) {
            int iconLeft = x + 6 + iconCount / 2 * 13;
            int iconTop = y + 3 + iconCount % 2 * 13;
            Tools.drawImageClipped(g, this.infoIcon, 0, 24, 12, 12, iconLeft, iconTop);
            ++iconCount;
         }

         if(pet.locked) {
            int iconLeft = x + 6 + iconCount / 2 * 13;
            int iconTop = y + 3 + iconCount % 2 * 13;
            Tools.drawImageAt(g, SlotFrame.checkIcon, iconLeft, iconTop);
            ++iconCount;
         }

         String name = pet.name;
         if(pet.isBound()) {
            name = name + "[绑]";
         }

         g.setColor(0);
         if(pet.getQuality() >= 1) {
            g.setColor(ItemData.qualityColors[pet.getQuality() - 1]);
         }

         // The name shifts by one column per started pair of icons: 0 icons give 0, 1 or 2 give
         // 13, 3 give 26.
         g.drawString(name, x + 6 + (iconCount + 1) / 2 * 13, Tools.textOffsetY + y, 20);
      }

   }

   /**
    * Same reply handling as `onSkillResult`, but it expects 11 as the first byte.
    */
   public void onEquipResult(PacketReader reader) {
      this.pendingSkillSlot = -1;
      if(reader.readUnsignedByte() == 11 && reader.readUnsignedByte() == 0) {
         this.showNotice(reader.readString());
      }

   }

   /**
    * Action 0 makes `handleDialogResult` only close the dialog on confirm.
    */
   public void showNotice(String text) {
      this.dialogOpen = true;
      this.dialogAction = 0;
      DialogPanel.getInstance().showMessage(text);
   }

   public void refresh() {
      this.rebuildPetList();
   }

   /**
    * A pet left the bag (slot is its old bag index): the list is rebuilt, the page goes back to
    * the list and the selection stays within the pets left.
    */
   public void notifyRemoved(int slot) {
      this.rebuildPetList();
      this.state = 0;
      // Removing the last pet leaves the selection at -1.
      if(this.selectedPet >= GameEngine.getPlayer().getPetCount()) {
         this.selectedPet = GameEngine.getPlayer().getPetCount() - 1;
      }
   }

   /**
    * Opens the menu for a list row and enters state 1 when the row has a pet. Modes 1–3 list the
    * mode action plus "成长"; mode 0 lists the full set, with "骑乘" only for summonable pets.
    */
   void showPetMenu(int index) {
      if(this.petSlots != null && index >= 0 && index < this.petSlots.length) {
         Pet pet = GameEngine.getPlayer().getPet(this.petSlots[index]);
         if(pet != null) {
            this.state = 1;
         }

         if(this.actionMode > 0) {
            if(pet != null) {
               String action = "";
               if(this.actionMode == 3) {
                  action = "寄存";
               } else if(this.actionMode == 1) {
                  action = "放店";
               } else if(this.actionMode == 2) {
                  action = "交易";
               }

               String[] options = new String[]{action, "成长"};
               // The short menu's y steps by the list row size, while the full menu below steps by
               // 32.
               MenuPanel.getInstance().show(244, this.selectedPet * Tools.rowSize + 70, options, true);
            }
         } else if(pet != null) {
            String[] options = pet.isSummonable()
                  ? new String[]{"道具", "成长", "技能", "出战", "观看", "休息", "骑乘", "遗弃", "改名", pet.locked?"解锁":"加锁"}
                  : new String[]{"道具", "成长", "技能", "出战", "观看", "休息", "遗弃", "改名", pet.locked?"解锁":"加锁"};
            MenuPanel.getInstance().show(244, this.selectedPet * 32 + 70, options, true);
         }
      }

   }

   public int getSelectedSlot() {
      // Bag index of the selected pet, or -1 when none is selected.
      return this.selectedPet != -1?(int)this.petSlots[this.selectedPet]:-1;
   }

   public void setSelectedPet(int index) {
      this.selectedPet = index;
   }

   /**
    * Flushes packets, then gives an open dialog or message priority over everything else.
    * Otherwise it runs the list or the current state's handler. True returns only from a list
    * cancel, a confirm with no pets, a key with no list, or `handleActionMenu`'s true case.
    */
   public boolean update() {
      boolean result = true;
      this.gameUi.flushPackets();
      if(this.dialogOpen) {
         this.handleDialogResult();
         result = false;
      } else if(this.messageShown) {
         this.clearRenameFlag();
         result = false;
      } else {
         if(this.state == 0) {
            if(this.petList != null) {
               Choice choice = this.petList.handleKey(MainCanvas.getInstance().eventCode);
               // Choice kinds 3, 4 and 5 move the selection and reload the portrait without
               // opening a menu.
               if(choice.kind != 3 && choice.kind != 4 && choice.kind != 5) {
                  if(choice.kind == 1) {
                     this.setSelectedPet(-1);
                     return result;
                  }

                  if(choice.kind == 2) {
                     if(GameEngine.getPlayer().getPetCount() == 0) {
                        this.setSelectedPet(-1);
                        return result;
                     }

                     this.setSelectedPet(choice.value);
                     this.loadPet(choice.value);
                     this.showPetMenu(choice.value);
                  }
               } else {
                  this.setSelectedPet(choice.value);
                  this.loadPet(choice.value);
               }

               if(this.actionMode == 0) {
                  if(this.selectedPet == -1) {
                     return false;
                  }

                  if(MainCanvas.layoutMode == 0) {
                     if(MainCanvas.isLandscape) {
                        // Touching a stat row from the list enters point allocation with that row
                        // selected.
                        for(int i = 0; i < 6; ++i) {
                           if(this.gameUi.isInRange(MainCanvas.offsetX + 598, i * 37 + 130 + MainCanvas.offsetY, 184, 32, true)) {
                              this.setPointMode(i);
                              return false;
                           }
                        }
                     } else {
                        for(int i = 0; i < 6; ++i) {
                           if(this.gameUi.isInRange(598, i * 37 + 130, 184, 32, true)) {
                              this.setPointMode(i);
                              return false;
                           }
                        }
                     }
                  } else if(MainCanvas.layoutMode == 1) {
                     for(int i = 0; i < 6; ++i) {
                        if(this.gameUi.isInRange(355, i * 25 + 82, 117, 25, true)) {
                           this.setPointMode(i);
                           return false;
                        }
                     }
                  }

                  int buttonX = 722;
                  int buttonY = 67;
                  if(MainCanvas.layoutMode == 0) {
                     if(MainCanvas.isLandscape) {
                        buttonX = MainCanvas.offsetX + 722;
                        buttonY = MainCanvas.offsetY + 67;
                     } else {
                        buttonX = 722;
                        buttonY = 67;
                     }
                  } else if(MainCanvas.layoutMode == 1) {
                     buttonX = 435;
                     buttonY = 41;
                  }

                  if(BaseCanvas.isTouched(buttonX, buttonY, SlotFrame.slotWidth, SlotFrame.slotHeight)) {
                     this.openPetMenu();
                     return false;
                  }
               }
            } else if(this.gameUi.hasFlag(131072) || this.gameUi.hasFlag(262144)) {
               this.setSelectedPet(-1);
               return result;
            }
         } else {
            if(this.state == 1) {
               return this.handleActionMenu();
            }

            if(this.state == 2) {
               this.handleRebirth();
            } else if(this.state == 3) {
               // State 3: a locked bag item is refused. A locked pet cannot take item 631 or items
               // of kind 21; otherwise request 6 is sent with the bag index.
               if(this.petMenu.update()) {
                  int itemIndex = this.petMenu.getResult();
                  this.state = 0;
                  PlayerData player = GameEngine.getPlayer();
                  if(itemIndex >= 0) {
                     if(player.getBagItem(itemIndex).locked) {
                        this.showNotice("该物品已加锁！");
                     } else {
                        Pet pet = player.getPet(this.petSlots[this.selectedPet]);
                        Item item = player.getBagItem(itemIndex);
                        if(pet.locked && (item.id == 631 || item.kind == 21)) {
                           this.showNotice("宠物已加锁！不能使用！");
                        } else {
                           this.gameUi.sendEquipChange(6, this.petSlots[this.selectedPet], itemIndex);
                        }
                     }
                  }
               }
            } else if(this.state == 4) {
               this.handleSkillUpgrade();
            } else if(this.state == 5) {
               this.handleEquipMenu();
            } else if(this.state == 6) {
               this.handleEquipState();
            } else if(this.state == 7) {
               this.handleItemUse();
            } else if(this.state == 10) {
               return this.handlePointAllocation();
            }
         }

         result = false;
      }

      return result;
   }

   /**
    * An equipped pet opens the equipment menu (state 5). An unequipped one opens the bag in
    * equipment mode (state 7), rebuilding the widget if it was in item mode.
    */
   public void openPetMenu() {
      Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
      if(pet != null) {
         if(pet.equipment != null) {
            String[] options = new String[]{"信息", "卸下", "退出"};
            this.state = 5;
            MenuPanel.getInstance().show(658, 67, options, false);
         } else {
            this.state = 7;
            if(this.petMenu == null || this.petMenuItemMode) {
               this.petMenu = new BackPackWidget(this.gameUi);
               this.petMenuItemMode = false;
            }

            this.petMenu.setFlag(0);
         }
      }

   }

   /**
    * Rebuilds the rows first so `petSlots` matches the bag, then refuses a locked pet and enters
    * state 10 otherwise.
    */
   public void setPointMode(int stat) {
      this.rebuildPetList();
      if(this.petList != null) {
         if(GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]).locked) {
            this.showNotice("请解锁后再进行此操作！");
         } else {
            Tools.debugLog("pet show go set point !!");
            this.state = 10;
            this.selectedStat = stat;
         }
      }

   }

   /**
    * Sum of pending points across the five stats.
    */
   public int getPointsTotal() {
      int total = 0;

      for(int i = 0; i < 5; ++i) {
         total += this.pointsAdded[i];
      }

      return total;
   }

   public int getSelectedIndex() {
      return this.selectedPet;
   }

   /**
    * Opens the same growth dialog as the menu option and reloads the portrait for the selected
    * row.
    */
   public void openRebirthDialog() {
      Pet pet = GameEngine.getPlayer().getPet(this.petSlots[this.selectedPet]);
      messageBox = new DialogPanel();
      messageBox.showOptionsCentered(pet.name + (pet.isBound()?"[绑]":""), null, new String[]{"归元", "返回"}, null, this, true);
      this.state = 2;
      this.loadPet(this.selectedPet);
   }
}
