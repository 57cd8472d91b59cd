/*
 * Runs a two-step dialog on the shared DialogPanel for the player's unspent attribute and element
 * points. The constructor shows a three-way choice and sets state 0. On the automatic choice,
 * handleInput moves to state 1 and shows a suggestion built from the name tables. Confirming then
 * calls distributePoints, which sends requests to the GameEngine owner. draw only forwards to the
 * panel, so the caller keeps calling draw and handleInput while this object is active.
 */
package unnamed;

/**
 * Attribute point distribution dialog.
 * Offers automatic or manual assignment of the player's free attribute and element points.
 */
public class AttributePointAssigner {
    private GameEngine owner;
    /**
     * 0 while the first choice is shown, 1 once the automatic suggestion is waiting for
     * confirmation.
     */
    private int state;
    /**
     * Indexed by job - 1, like ATTRIBUTE_NAMES, so a job outside 1 to 5 throws when the suggestion
     * is built.
     */
    public static final String[] ELEMENT_NAMES = new String[] {"金", "木", "水",
            "火", "土"};
    //各职业建议加点的两项属性
    public static final String[][] ATTRIBUTE_NAMES = new String[][] {
            {"灵力", "耐力"},
            {"力量", "敏捷"},
            {"灵力", "体力"},
            {"灵力", "敏捷"},
            {"力量", "耐力"}};

    public AttributePointAssigner(GameEngine owner) {
        //显示自动配点和手动配点，提供给用户选择
        this.owner = owner;
        String[] items = new String[] {"自动配点", "手动配点", "稍后再说"};
        PlayerData pt = GameEngine.getPlayer();

        int freeAttrPoint = pt.getFreeAttributePoints();
        int freeElementPoint = pt.getFreeElementPoints();
        StringBuffer message = new StringBuffer();
        message.append("您目前还有未分配的")
                .append(freeAttrPoint)
                .append("属性点和")
                .append(freeElementPoint)
                .append("相性点。");

        DialogPanel.getInstance().showOptions("系统配点", items, message.toString(), null);
        state = 0;
    }


    /**
     * Sends the free attribute points in whole batches of five. Four go to one request code and
     * the fifth to a code chosen by job; then one sendQuery per element point. A remainder below
     * five stays free: 12 points give 12 / 5 = 2 batches, so 10 go out and 2 remain.
     */
    private void distributePoints() {
        int attrPoints = GameEngine.getPlayer().getFreeAttributePoints();
        int elemPoints = GameEngine.getPlayer().getFreeElementPoints();
        int jobIndex = GameEngine.getPlayer().job - 1;
        int batchCount;
        int loopIndex;
        // Job indexes 1 and 4 send code 2 four times, then 3 or 5. The others send code 4 four
        // times, then 5, 1 or 3 for index 0, index 2 and the rest.
        if ((jobIndex == 1) || (jobIndex == 4)) {
            //如果是 力量职业
            batchCount = attrPoints / 5;
            for (loopIndex = 0; loopIndex < batchCount; loopIndex++) {
                for (int counter = 0; counter < 4; counter++) {
                    owner.sendRequest(2);
                }
                owner.sendRequest(jobIndex == 1 ? 3 : 5);
            }
        } else {
            batchCount = attrPoints / 5;
            for (loopIndex = 0; loopIndex < batchCount; loopIndex++) {
                for (int counter = 0; counter < 4; counter++) {
                    owner.sendRequest(4);
                }
                if (jobIndex == 0) {
                    owner.sendRequest(5);
                } else if (jobIndex == 2) {
                    owner.sendRequest(1);
                } else {
                    owner.sendRequest(3);
                }
            }
        }
        // Every element point goes to the same target, the job number, since jobIndex + 1 undoes
        // the - 1 above.
        for (loopIndex = 0; loopIndex < elemPoints; loopIndex++) {
            owner.sendQuery(jobIndex + 1);
        }
    }

    public void draw(Graphics g) {
        DialogPanel.getInstance().draw(g);
    }

    /**
     * Returns true when the dialog is done with: the manual choice, later, back, or the
     * confirmation answered either way. The automatic choice returns false because a second dialog
     * has just replaced the first.
     */
    public boolean handleInput() {
        boolean handled = false;
        Choice choice;
        if (state == 0) {
            choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            if (choice.type == 2) {
                switch (choice.value) {
                    case 0:
                        PlayerData pt = GameEngine.getPlayer();
                        int a1;
                        int a2;
                        state = 1;
                        StringBuffer message = new StringBuffer();
                        message.append("[c1]点击[c0]属性/相性后面的[c1]加号按钮[c0]进行加点，根据您的职业，建议您[c1]加");
                        if (pt.getFreeAttributePoints() > 0) {
                            // Suggests four fifths of the points, in steps of five, for the first
                            // name and the rest for the second: 12 free gives 12 / 5 * 4 = 8 and
                            // 4. Below five the division gives 0, so every point goes to the first
                            // name, as in 3 and 0.
                            a1 = pt.getFreeAttributePoints() / 5 * 4;
                            if (a1 == 0) {
                                a1 = pt.getFreeAttributePoints();
                            }
                            a2 = pt.getFreeAttributePoints() - a1;
                            if (a1 != 0) {
                                message.append(a1 + "点" + ATTRIBUTE_NAMES[pt.job -
                                        1][0]);
                                message.append("[c0]");
                            }
                            if (a2 != 0) {
                                message.append(",");
                                message.append("[c1]");
                                message.append(a2 + "点" + ATTRIBUTE_NAMES[pt.job -
                                        1][1]);
                                message.append("[c0]");
                            }
                        }
                        if (pt.getFreeElementPoints() > 0) {
                            message.append(",");
                            message.append("[c1]");
                            message.append(pt.getFreeElementPoints() + "点" +
                                    ELEMENT_NAMES[pt.job - 1] + "相。");
                            message.append("[c0]");
                        }
                        DialogPanel.getInstance().showOptionsWithLabels("自动加点", null, new String[] {"确认加点", "取消"}, message.toString(), null);
                        return handled;
                    case 1:
                        Tools.debugLog("point assign press manual ----");
                        owner.startLogin2();
                        handled = true;
                        return handled;
                    case 2:
                        handled = true;
                        return handled;
                    default:
                }
            } else if (choice.type == 1) {
                handled = true;
                return handled;
            }
        } else if (state == 1) {
            choice = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
            if (choice.type == 2) {
                // Confirm assigns points when a batch of 5 attribute points or any element point
                // is free; otherwise it just closes.
                if (GameEngine.getPlayer().getFreeAttributePoints() >= 5 || GameEngine.getPlayer().getFreeElementPoints() > 0) {
                    distributePoints();
                    owner.addText("分配成功");
                }
                handled = true;
                return handled;
            } else if (choice.type == 1) {
                handled = true;
                return handled;
            }
        }
        return handled;
    }
}
