package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import com.lorlazo.GameStart;
import gameserver.GameServer;
import com.lorlazo.Play;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's jobs 11-15 and 18 from MainActivity, as GameStart drives it to the map, then
 * only taps and keys on the running game: the nearby players, another player's details and the
 * team; the tasks; chat and mail; the chests, the day's to-do list and login gift; the shop;
 * quitting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class SocialAndMiscStartTest {
    /** The HUD's main-menu button (GameEngine.pointerX, CODE_BANG) and the menu's cells (hitTestMenu). */
    private static final int MENU_X = 645, MENU_Y = 445;

    private final GameFixture fixture = new GameFixture();
    /** The other player's canvas and link (made before the game's canvas, which then is MainCanvas.getInstance()). */
    private final RecordingCanvas other = new RecordingCanvas();
    private NetClient otherLink;

    @After
    public void tearDown() throws Exception {
        if (otherLink != null) {
            otherLink.stop();
        }
        GameStart.stop();
        // the channel form's draft, as a new process has none
        Inventory.savedText = null;
        // the scene's players (a singleton the next start would find with this game in it)
        if (PlayerManager.instance != null) {
            PlayerManager.instance.release();
        }
    }

    private static GameEngine engine() throws Exception {
        return (GameEngine) field(MainCanvas.class, GameStart.game, "gameContext");
    }

    /** A field of the stand-in's record of this user's role. */
    private static Object standInRole(String user, String name) throws Exception {
        Object account = ((java.util.Map<?, ?>) field(GameServer.class, GameStart.server(), "accounts")).get(user);
        Object role = ((java.util.List<?>) field(account.getClass(), account, "roles")).get(0);
        return field(role.getClass(), role, name);
    }

    private static void toTheMap(String... worldChanges) throws Exception {
        GameStart.toTheMap("tester", "hero", worldChanges);
    }

    /**
     * The hero on the map, then another player (a bare link to the stand-in, GameFixture's steps)
     * enters it: the player as the hero sees it once its look (34) has come.
     */
    private CharSlot meetAnotherPlayer() throws Exception {
        toTheMap();
        fixture.server = GameStart.server();
        fixture.signUpAndEnter(other, "friend", "buddy");
        otherLink = (NetClient) field(MainCanvas.class, other, "connection");
        otherLink.dispatch(80, fixture.buffer, 0);
        other.awaitType(10);
        CharSlot[] met = new CharSlot[1];
        GameStart.waitFor(() -> {
            for (java.util.Enumeration<?> e = PlayerManager.getInstance(engine()).players.elements(); e.hasMoreElements();) {
                CharSlot slot = (CharSlot) e.nextElement();
                if (slot.loaded && "buddy".equals(slot.name)) {
                    met[0] = slot;
                }
            }
            return met[0] != null;
        });
        return met[0];
    }

    /** The next channel line (26) of this channel to the other player, its channel byte read. */
    private PacketReader awaitChannel(int channel) throws Exception {
        while (true) {
            PacketReader line = other.awaitType(26);
            if (line.readByte() == channel) {
                return line;
            }
        }
    }

    /** OK with no NPC beside the hero: the nearby players (35); OK on the first, then this action of its menu (ups from the first). */
    private static void nearbyAction(int ups) throws Exception {
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> GameEngine.gameState == 10);
        GameStart.key("DPAD_CENTER");
        for (int i = 0; i < ups; i++) {
            GameStart.key("DPAD_UP");
        }
        GameStart.key("DPAD_CENTER");
    }

    /** A cell of the main menu (the HUD's menu button): the first tap marks it, the second opens it. */
    private static void mainMenu(int cell) throws Exception {
        GameStart.answerReminder();
        GameStart.tap(MENU_X, MENU_Y);
        GameStart.waitFor(() -> GameEngine.gameState == 33);
        int x = 44 + cell / 4 * 178 + 89, y = 98 + cell % 4 * 75 + 37;
        GameStart.tap(x, y);
        GameStart.tap(x, y);
    }

    /** A tap on a row of a list: the press marks the row (ListBox.setPosition), the release inside it picks it. */
    private static void tapRow(ListBox list, int row) throws Exception {
        GameStart.tap(list.x + 2, list.y + row * list.height + 2);
    }

    /**
     * 11: the player met on the map: 切磋武功 (the first action) asks it to a duel (33); 加为好友
     * makes it the hero's friend, on the list page (cell 9); 信息查询
     * (the last) shows its details (201); the main menu's team: its invite tab lists the players
     * without a team (29 sub 7) and 邀请加入 invites it (it gets 29 sub 6); its invitation back,
     * answered yes, makes the team the team panel shows (29 sub 8); leaving it (117) asks first.
     */
    @Test
    public void job11_aNearbyPlayerIsAskedToADuelLookedUpAndTeamedWith() throws Exception {
        CharSlot buddy = meetAnotherPlayer();
        int heroId = GameEngine.player.playerId;
        // on its tile (the stand-in's start, beside the hero), each name drawn once
        assertEquals(10, buddy.tileX);
        assertEquals(12, buddy.tileY);
        java.util.List<String> frame = GameStart.frameTexts();
        assertEquals(1, GameStart.timesDrawn(frame, "hero"));
        assertEquals(1, GameStart.timesDrawn(frame, "buddy"));
        nearbyAction(0);
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        PacketReader duel = other.awaitType(33);
        assertEquals(1, duel.readByte());
        assertEquals(heroId, duel.readInt());
        nearbyAction(3); // 加为好友 (43): the stand-in keeps the friend
        GameStart.waitFor(() -> ((java.util.List<?>) standInRole("tester", "friends")).contains(buddy.playerId));
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        // the list page (cell 9, state 28) lists the hero's table (141): the friend; its choice
        // (141) is answered with the table, the friend chosen
        GameStart.waitFor(() -> "buddy".equals(GameEngine.player.names[0]));
        mainMenu(9);
        GameStart.waitFor(() -> GameEngine.gameState == 28);
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> "\u79c1\u804a".equals(GameEngine.player.labels[0]));
        GameStart.tap(745, 446);
        GameStart.waitFor(() -> GameEngine.gameState == 0);

        nearbyAction(1);
        GameStart.waitFor(() -> GameEngine.gameState == 18);
        PlayerInfoPanel info = (PlayerInfoPanel) field(GameEngine.class, engine(), "playerInfoPanel");
        assertEquals("buddy", field(PlayerInfoPanel.class, info, "name"));
        assertEquals(buddy.playerId, info.getPlayerId());
        GameStart.tap(745, 445);
        GameStart.waitFor(() -> GameEngine.gameState == 0);

        mainMenu(1);
        GameStart.waitFor(() -> GameEngine.gameState == 7);
        GameStart.tap(Tools.padX + 1, Tools.padY + Tools.lineGap * 2 + 1);
        TeamPanel panel = (TeamPanel) field(GameEngine.class, engine(), "bagPanel");
        GameStart.waitFor(() -> field(TeamPanel.class, panel, "list") != null);
        GameStart.key("DPAD_CENTER");
        GameStart.key("DPAD_CENTER");
        PacketReader invite = other.awaitType(29);
        assertEquals(6, invite.readByte());
        assertEquals(heroId, invite.readInt());
        assertEquals("hero", invite.readString());
        // the panel stays (only actions 7, 8 and 9 end it): 返回 closes it
        GameStart.tap(745, 446);
        GameStart.waitFor(() -> GameEngine.gameState == 0);

        fixture.buffer[0] = 5;
        Tools.writeInt(fixture.buffer, 1, heroId);
        otherLink.dispatch(29, fixture.buffer, 5);
        // the question over the map (PacketSender, GameEngine.battle)
        GameStart.waitFor(() -> field(GameEngine.class, engine(), "battle") != null);
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> ((TeamMember[]) field(TeamPanel.class, panel, "members")).length == 2);
        TeamMember[] team = (TeamMember[]) field(TeamPanel.class, panel, "members");
        assertEquals("buddy", team[0].name);
        assertEquals("hero", team[1].name);
        // the yes brought up the exit panel (37): 返回, then the team again; the hero's row, its
        // menu's second entry (action 0): 确认要离开队伍吗? on the panel, its menu closed; OK leaves
        GameStart.waitFor(() -> GameEngine.gameState == 37);
        GameStart.tap(745, 446);
        mainMenu(1);
        GameStart.waitFor(() -> GameEngine.gameState == 7 && panel.list != null);
        tapRow(panel.list, 1);
        GameStart.key("DPAD_DOWN");
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> panel.popupShown);
        assertEquals(7, GameEngine.gameState);
        assertFalse((Boolean) field(TeamPanel.class, panel, "menuOpen"));
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> standInRole("tester", "team") == null);
    }

    /**
     * 12: the main menu's tasks: the accepted task with its detail (38), and OK walks to its target
     * [n1,12,10]; its menu's 取消任务 (82) has the stand-in drop it; the second tab, the tasks on
     * offer (89), and OK walks to where the first is taken: out of the village by its exit (10,
     * map 2) to 守卫, who gives it when tapped (37); the tab then lists none.
     */
    @Test
    public void job12_tasksAcceptedAndOnOfferLeadTheHeroToThem() throws Exception {
        // no monster meets the hero on his walk out of the village
        toTheMap("battle.steps", "1000");
        GameEngine game = engine();
        PlayerData hero = GameEngine.player;
        assertEquals(1, hero.getTaskCount());
        mainMenu(12);
        GameStart.waitFor(() -> GameEngine.gameState == 11 && hero.getTask(0).isLoaded());
        assertEquals("\u6751\u957f\u5728\u6751\u53e3\u7b49\u4f60", hero.getTask(0).getDesc());
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        assertEquals(1, field(GameEngine.class, game, "targetX"));
        assertEquals(12, field(GameEngine.class, game, "savedX"));
        assertEquals(10, field(GameEngine.class, game, "savedY"));
        // the accepted task's menu (the left soft key): 取消任务 (82), which the stand-in drops
        mainMenu(12);
        GameStart.waitFor(() -> GameEngine.gameState == 11 && hero.getTask(0).isLoaded());
        GameStart.key("MENU");
        GameStart.key("DPAD_DOWN");
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> ((java.util.List<?>) standInRole("tester", "tasks")).isEmpty());
        GameStart.waitFor(() -> GameEngine.gameState == 0);

        mainMenu(12);
        GameStart.waitFor(() -> GameEngine.gameState == 11);
        GameStart.tap(Tools.padX + 1, Tools.padY + Tools.lineGap + 1);
        TaskMenu tasks = (TaskMenu) field(GameEngine.class, game, "taskPanel");
        GameStart.waitFor(() -> tasks.tabIndex == 1 && (Integer) field(TaskMenu.class, tasks, "state") == 6);
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        assertEquals(2, field(GameEngine.class, game, "targetX"));
        assertEquals(5, field(GameEngine.class, game, "savedX"));
        assertEquals(5, field(GameEngine.class, game, "savedY"));
        Camera view = (Camera) field(GameEngine.class, game, "mapView");
        GameStart.waitFor(() -> view.mapId == 2);
        // the village's NPCs are gone from it: 守卫 alone
        GameStart.waitFor(() -> (Byte) field(GameEngine.class, game, "gridCount") == 1);
        // the walk ends beside 守卫, blocked by him (the hero takes no new step before his last is done)
        GameStart.waitFor(() -> hero.tileX == 4 && hero.tileY == 5 && !view.isBusy() && hero.moveSteps == 0);
        // a tap on 守卫 (5, 5); the main task's reminder, when it is up, takes a tap first: 再等等
        for (int i = 0; i < 10 && hero.getTaskCount() < 2; i++) {
            GameStart.answerReminder();
            GameStart.tapTile(5, 5);
            GameStart.run(2000);
        }
        assertEquals(2, hero.getTaskCount());
        assertEquals("\u57ce\u5916\u5de1\u903b", hero.getTask(1).getName());
        mainMenu(12);
        GameStart.waitFor(() -> GameEngine.gameState == 11);
        GameStart.tap(Tools.padX + 1, Tools.padY + Tools.lineGap + 1);
        TaskMenu again = (TaskMenu) field(GameEngine.class, game, "taskPanel");
        GameStart.waitFor(() -> again.tabIndex == 1 && (Integer) field(TaskMenu.class, again, "state") == 6);
        assertEquals(0, field(TaskMenu.class, again, "pathNodeCount"));
    }

    /** 12: the main task's reminder (30 s on the map): 马上去 walks the hero up to its target [n1,12,10], 村长, as 自动寻路 does. */
    @Test
    public void job12_theMainTasksReminderLeadsTheHeroToIt() throws Exception {
        toTheMap();
        GameStart.waitFor(() -> ((Number) field(GameEngine.class, engine(), "pendingAction")).intValue() == 2);
        GameStart.tap(193, 387);
        GameStart.waitFor(() -> Math.abs(GameEngine.player.tileX - 12) + Math.abs(GameEngine.player.tileY - 10) == 1);
    }
    /**
     * 13: the other player's line in the scene (26, channel 2) shows in the log and over it;
     * 发送信件 (its 7th action) opens the mail form, whose text reaches it (26, channel 3); in a
     * battle the mail button opens the form to the GM, which the stand-in keeps, and the chat
     * button the phrases, the one picked going out on channel 5.
     */
    @Test
    public void job13_channelTextMailAndTheBattlesPhrasesAndMailToTheGm() throws Exception {
        CharSlot buddy = meetAnotherPlayer();
        int heroId = GameEngine.player.playerId;
        fixture.buffer[0] = 2;
        otherLink.dispatch(26, fixture.buffer, fixture.putString(1, "hello"));
        GameStart.waitFor(() -> "hello".equals(buddy.chatText));
        Inventory log = (Inventory) field(GameEngine.class, engine(), "battleHandler");
        assertTrue(((java.util.Vector<?>) field(Inventory.class, log, "lines")).contains("[buddy]hello"));

        nearbyAction(2);
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        MailWindow mail = (MailWindow) Navigator.getInstance(GameStart.game.midlet).getCurrent();
        assertEquals(buddy.playerId, mail.getRecipientId());
        GameStart.tap(400, 65);
        GameStart.text("see you");
        GameStart.tap(133, 136);
        GameStart.waitFor(() -> GameStart.content() == GameStart.game.getCanvas());
        PacketReader line = awaitChannel(3);
        assertEquals(heroId, line.readInt());
        assertEquals("hero", line.readString());
        assertEquals("see you", line.readString());

        GameStart.meetMonster();
        BattleScreen battle = (BattleScreen) field(GameEngine.class, engine(), "battleScreen");
        GameStart.waitFor(() -> battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1);
        // its mail button (command 11): the form to the GM
        GameStart.tap(727, 437);
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.tap(400, 65);
        GameStart.text("help");
        GameStart.tap(133, 190);
        GameStart.waitFor(() -> !fixture.server.getFeedback().isEmpty());
        assertTrue(fixture.server.getFeedback().get(0).endsWith("$$$help"));
        // its chat button (command 10): the phrases; the first goes out as it stands
        GameStart.waitFor(() -> battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1);
        GameStart.tap(626, 437);
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.tap(200, 161);
        PacketReader said = awaitChannel(5);
        assertEquals(heroId, said.readInt());
        said.readString();
        assertEquals("\u5feb\u70b9", said.readString());
    }

    /**
     * 13: the main menu's channel form (频道信息, cell 8): its text goes out on the world channel
     * and the other player gets it (26, channel 1); the feedback form (cell 11) and, a minute after
     * the start (MailWindow's limit), the complaint form (cell 10) reach the GM's mailbox.
     */
    @Test
    public void job13_theMainMenusChannelFeedbackAndComplaintForms() throws Exception {
        meetAnotherPlayer();
        int heroId = GameEngine.player.playerId;
        mainMenu(8);
        form(400, 65, "hi all", 200, 136);
        PacketReader line = awaitChannel(1);
        assertEquals(heroId, line.readInt());
        assertEquals("hero", line.readString());
        assertEquals("hi all", line.readString());

        mainMenu(11);
        // the form to the GM (收信人:游戏管理员) with the feedback hint, 发送 below it
        form(400, 65, "slow", 133, 190);
        GameStart.waitFor(() -> fixture.server.getFeedback().size() == 1);
        assertTrue(fixture.server.getFeedback().get(0).endsWith("$$$slow"));
        GameStart.run(Math.max(0, 61000 - (System.currentTimeMillis() - GameStart.game.elapsedTime)));
        mainMenu(10);
        form(400, 65, "rude", 133, 170);
        GameStart.waitFor(() -> fixture.server.getFeedback().size() == 2);
        assertTrue(fixture.server.getFeedback().get(1).endsWith("$$$\u6295\u8bc9\u5ba2\u670d1:rude"));
    }

    /** A form over the game: a tap on its field, the text typed, a tap on its button; back to the game. */
    private static void form(int fieldX, int fieldY, String text, int buttonX, int buttonY) throws Exception {
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.tap(fieldX, fieldY);
        GameStart.text(text);
        GameStart.tap(buttonX, buttonY);
        GameStart.waitFor(() -> GameStart.content() == GameStart.game.getCanvas());
    }

    /**
     * 14: the HUD's activity button (frame 1) and the main menu's activities (cell 2) list the
     * day's activities the stand-in has for the hero (152 -> 87, state 32).
     */
    @Test
    public void job14_theActivitiesFromTheHudAndTheMainMenu() throws Exception {
        toTheMap();
        GameStart.tap(775, 159);
        GameStart.waitFor(() -> GameEngine.gameState == 32);
        ActivityPanel panel = (ActivityPanel) field(GameEngine.class, engine(), "confirmDialog");
        assertEquals(0, field(ActivityPanel.class, panel, "selectedIndex"));
        assertEquals(2, ((Object[]) field(ActivityPanel.class, panel, "entries")).length);
        GameStart.tap(745, 446);
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        mainMenu(2);
        GameStart.waitFor(() -> GameEngine.gameState == 32);
    }

    /**
     * 16: the main menu's recharge (cell 13): its page (the signed-in account) asks the amount
     * first (the number form), then its OK opens the card form, whose OK sends the card's number
     * and password (84); the stand-in's billing refuses it (84 with 0), which the page shows.
     */
    @Test
    public void job16_theMainMenusCardRechargeIsRefused() throws Exception {
        toTheMap();
        mainMenu(13);
        GameStart.waitFor(() -> GameEngine.gameState == 4);
        assertEquals(1, GameStart.timesDrawn(GameStart.frameTexts(), "tester"));
        GameStart.tap(60, 446);
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.text("50");
        GameStart.tap(200, 93);
        GameStart.waitFor(() -> GameStart.content() == GameStart.game.getCanvas());
        GameStart.tap(60, 446);
        GameStart.waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.tap(400, 65);
        GameStart.text("1234567890");
        GameStart.tap(400, 135);
        GameStart.text("12345678");
        GameStart.tap(200, 205);
        ChargePanel page = (ChargePanel) field(GameEngine.class, engine(), "chargePanel");
        GameStart.waitFor(() -> page.dialogOpen);
        assertEquals(4, GameEngine.gameState);
    }

    /**
     * 14: a new role's newbie chest (the chest under its countdown) tells what it turned into;
     * from level 20 the quit question offers the day's to-do list (171 sub 1), whose second tab
     * shows the login gift (sub 2), whose button takes it (sub 3).
     */
    @Test
    public void job14_theNewbieChestThenTheToDoListAndTheLoginGift() throws Exception {
        toTheMap("start.level", "20");
        GameEngine game = engine();
        Item held = GameEngine.player.getBagItem(4);
        assertEquals(1, held.id);
        assertEquals(10, game.chestItems[1]);
        // its countdown (stat 47, chest.time of world.txt), drawn over the map
        assertEquals(5, GameEngine.player.chestTime);
        GameStart.tap(20, 185);
        GameStart.waitFor(() -> GameEngine.gameState == 23);
        assertEquals(held.template.name, game.battleScene.chestName);
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        assertFalse(GameEngine.player.loadReady);

        GameStart.key("BACK");
        tapRow(DialogPanel.getInstance().scrollList, 1);
        GameStart.waitFor(() -> GameEngine.gameState == 37);
        ExitPanel panel = (ExitPanel) field(GameEngine.class, game, "eventScreen");
        assertEquals(2, panel.items.length);
        assertEquals(1, panel.items[0].action.waypointX);
        // a tap on the detail column of the empty third row opens nothing
        GameStart.tap(Tools.titleW + 90 + game.cursorImage.getWidth() * 3, Tools.buttonX + Tools.rowSize * 3 + 1);
        GameStart.run(1000);
        assertFalse(panel.showingDetail);
        GameStart.tap(Tools.padX + 1, Tools.padY + Tools.lineGap + 1);
        GameStart.waitFor(() -> panel.selected == 1 && panel.currentDay == 1);
        assertEquals(0, panel.rewardState);
        GameStart.tap(Tools.buttonW + 1, Tools.buttonX + Tools.rowSize + 1);
        GameStart.waitFor(() -> panel.rewardState == 1);
        GameStart.waitFor(() -> GameEngine.player.getBagItem(14) != null);
        assertEquals(1, GameEngine.player.getBagItem(14).id);
    }

    /**
     * 14: a role with no chest gets the day's chest (615): nine closed chests; the pick (right, OK)
     * gives the row the stand-in held back, an item or experience.
     */
    @Test
    public void job14_theDailyChestsPickGivesTheHeldBackRow() throws Exception {
        toTheMap("start.bag", "0:1:5");
        GameEngine game = engine();
        assertEquals(615, GameEngine.player.getBagItem(1).id);
        GameStart.tap(20, 185);
        GameStart.waitFor(() -> GameEngine.gameState == 23);
        assertEquals(0, game.chestIndex);
        int[] row = game.chestData[0].clone();
        GameStart.key("DPAD_RIGHT");
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> game.chestIndex == 1 && game.battleScene.slotData[1][1] == row[1]);
        if (row[0] == 1) {
            GameStart.waitFor(() -> GameEngine.player.getBagItem(1) != null && GameEngine.player.getBagItem(1).id == row[1]);
        } else {
            GameStart.waitFor(() -> GameEngine.player.getBagItem(1) == null && GameEngine.player.exp == row[1]);
        }
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        assertFalse(GameEngine.player.loadReady);
        assertNull(game.chestData);
    }

    /**
     * 14: the won battle (auto fight) that takes the hero to level 30: its result message, then,
     * once answered, the point assignment (state 24); 自动配点 and 确认加点 spend the free points
     * at the stand-in (18), which answers the points left (41, 42), and the map goes on.
     */
    @Test
    public void job14_theLevelUpToThirtyOffersThePointAssignment() throws Exception {
        toTheMap("start.level", "29", "start.exp", "2899");
        GameStart.meetMonster();
        BattleScreen battle = (BattleScreen) field(GameEngine.class, engine(), "battleScreen");
        GameStart.waitFor(() -> battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1);
        GameStart.tap(727, 368);
        GameStart.waitFor(() -> GameEngine.gameState == 0);
        assertEquals(30, GameEngine.player.level);
        DialogPanel dialog = DialogPanel.getInstance();
        assertEquals("\u63d0\u793a", dialog.title);
        // its 确定, then the question
        GameStart.tap(190, 385);
        GameStart.waitFor(() -> GameEngine.gameState == 24);
        assertEquals("\u7cfb\u7edf\u914d\u70b9", dialog.title);
        // its title bar (nbar.png) spans the dialog, as a centred title needs
        assertEquals(DialogPanel.panelWidth, DialogPanel.barImage.getWidth());
        assertEquals(5, GameEngine.player.getFreeAttributePoints());
        assertEquals(1, GameEngine.player.getFreeElementPoints());
        tapRow(dialog.scrollList, 0);
        GameStart.waitFor(() -> "\u81ea\u52a8\u52a0\u70b9".equals(dialog.title));
        GameStart.tap(190, 385);
        GameStart.waitFor(() -> GameEngine.gameState == 0 && GameEngine.player.getFreeAttributePoints() == 0
                && GameEngine.player.getFreeElementPoints() == 0);
        assertEquals(0, ((Number) field(GameEngine.class, engine(), "pendingAction")).intValue());
    }

    /**
     * 15: a tap two tiles above the merchant walks the hero there and talks to him (12): his shop
     * opens (109, state 20) with what world.txt's shop.1002 sells; a row confirmed buys one (22):
     * the bag extension 行囊 into the bag, its price taken from the gold, and the stand-in's word of it shown.
     */
    @Test
    public void job15_aTapByTheMerchantOpensHisShop() throws Exception {
        toTheMap();
        GameStart.tap(240, 240);
        GameStart.waitFor(() -> GameEngine.gameState == 20);
        DialogScreen shop = (DialogScreen) field(GameEngine.class, engine(), "dialogScreen");
        assertEquals(5, shop.cells.length);
        assertEquals("10", shop.cells[0][1]);
        GameStart.run(1500);
        GameStart.tap(400, 272); // the fifth row (36 px each from y 128)
        GameStart.waitFor(() -> shop.dialogOpen);
        GameStart.tap(193, 387);
        GameStart.waitFor(() -> GameEngine.player.findItemSlot(2076) >= 0);
        assertEquals(900, GameEngine.player.money);
        // the stand-in's message (31, addText) shows over the shop for a while, then goes
        GameStart.waitFor(() -> GameStart.timesDrawn(GameStart.frameTexts(), "\u8d2d\u4e70\u884c\u56ca\u00d71") == 1);
        GameStart.waitFor(() -> field(GameEngine.class, engine(), "banner") == null);
    }

    /**
     * 18: back on the map asks whether to quit, over the map; yes stops the game for the resource
     * check; start on the title again: the role list with the role made.
     */
    @Test
    public void job18_backOnTheMapAsksThenQuitsToTheResourceCheckAndBackToTheRoles() throws Exception {
        toTheMap();
        GameStart.key("BACK");
        GameStart.waitFor(() -> field(GameEngine.class, engine(), "battle") != null);
        assertEquals(25, GameStart.game.currentState);
        assertTrue(GameStart.frameTexts().contains("\u662f\u5426\u9000\u51fa\u6e38\u620f? 0"));
        GameStart.key("DPAD_CENTER");
        GameStart.waitFor(() -> "\u68c0\u67e5\u8d44\u6e90\u4e2d...".equals(GameStart.game.bannerText));
        GameStart.waitFor(() -> GameStart.game.currentState == 1);
        GameStart.run(1000);
        GameStart.tap(400, 329);
        GameStart.waitFor(() -> GameStart.game.currentState == 10);
        assertEquals(1, field(MainCanvas.class, GameStart.game, "roleCount"));
        // the next start enters again (登录, the first role): the quick slots the stand-in keeps come back (145: 56, 57..72)
        GameStart.restart();
        GameStart.waitFor(() -> GameStart.game.currentState == 1);
        GameStart.run(1000);
        GameStart.tap(400, 329);
        GameStart.waitFor(() -> GameStart.game.currentState == 10);
        GameStart.tap(55, 446);
        GameStart.waitFor(() -> GameStart.game.currentState == 25 && GameStart.game.pressedKeys[9] == 16);
    }
}
