package unnamed;

import android.graphics.Matrix;

import util.MainMidlet;

// Drawing helpers for the login, registration and dialog screens, plus the handlers that
// react to input and replies.
// Members used here that are declared elsewhere:
//   private int validateRegistration(String userName, String password, String code)
//   public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color)
//   public static void drawSizedPanel(Graphics g, int x, int y, int w, int h)
//   public static void drawTitleBar(Graphics g, String title, String subtitle)
//   public static void pickWaitTip()
//   private void beginLoginAlt()
//   private void beginCreateCharacter()
//   public void placeBackButton()
//   private void initState()
//   public void goRegister()
//   public void onStartButton()
//   public void loadImages()
public class MainCanvas extends BaseCanvas implements ActionListener, ConnectionListener, Runnable
{
	public static String buildVersion2 = "2.12";
	public static String productCode = "MDN73";
	
	public static String Ppkey = "";
		public static boolean debugFlag = false;
		public static String Ppkey4 = "";
		
		public static String deviceId = "";
		
		public static String Ppkey3 = "";
		
		public static int channel = 1;
		public static int clientChannel = 1;
		private static byte versionCode = 110;
		
		public static boolean isLandscape = false;
		public static byte resolutionTier = 0;
		public static byte layoutMode = 0;
		public static int screenWidth;
		public static int screenHeight;
		private static Image panelImage;
		
		public byte currentState;
		
		private Image bgTileImage;
		public GameWorld chatDialog;
		public CharInfo[] serverList;
		public int[] actionMap;
		private MailWindow chatPage;
		private int selectedIndex;
		private ChannelChatWindow dialogScreen;
		private boolean isCalibrated = false;
		private boolean connectFlag = false;
		private int connectCount;
		private boolean initialized;
		private int cacheY;
		private long lastActionTime;
		private String cachedText;
		
		public byte lastAction = -1;
		private NetClient connection;
		public static int cursorX;
		public static int cursorY;
		public static int animFrame;
		private GameEngine gameContext;
		public static int bannerHeight = 145;
		
		public int[] pressedKeys = new int[16];
		public static int baseWidth = 510;
		public static int bannerWidth = 35;
	
		private static boolean isPointerDragged;
  private Image fontPanel;
  
  
  public String bannerText = "";
  public String lastMessage = "";
  private Matrix imageMatrix;
  public static boolean hasDownload;
  public static boolean altWorldMode;
  public static boolean fadeOutWhite;
  public static boolean createMode;
  public static boolean hasFlagW;
  private byte dragMode;
  private int errorCode;
  public Image iconImage;
  private int lastTouchX;
  public MainMidlet midlet;
  private RechargeDialog modifyPage;
  
  
  private int hoverZone;
  
  int barY;
  private Image badgeImage;
  private Image amuletImage;
  private Image bannerImage;
  public String userName = "";
  public String userPassword = "";
  
  @Override
  public void drawBackground(Graphics g, int index, int x, int y, int arg4, int arg5, int arg6)
  {
    if ((this.currentState == 1) || (this.currentState == 18))
    {
		if (this.layoutMode == 0) {
        
	Tools.drawImageClipped(g, 
								this.fontPanel, 
								0, 
								0, 
								127, 
								41, 
								x, 
								y);
						
		// actionMap[index] picks the row in the tile sheet. Rows are 41 px high in layout 0 (row 2
		// starts at y 82) and 29 px in layout 1.
		Tools.drawImageClipped(g, 
									this.bgTileImage, 
									0, 
									this.actionMap[index] * 41, 
									94, 
									41, 
									x, 
									y);
		}
		else if (this.layoutMode == 1)
		{
          Tools.drawImageClipped(g, 
				  					this.fontPanel, 
				  					0, 
				  					0, 
				  					88, 
				  					29,  
				  					x,  
				  					y);
			Tools.drawImageClipped(g, 
									this.bgTileImage, 
									0, 
									this.actionMap[index] * 29, 
									71, 
									29, 
									x, 
									y);
		}
    }
    else if (this.currentState == 10) {
    	
    	drawSizedPanel(g, 
    					x, 
    					y, 
    					130, 
    					169);
    }
    else if (this.currentState == 4)
    {
      // barY is passed as the panel width.
      drawPanelBackground(g, x, y, 
									barY, 
									20);
    }

  }
  
  @Override
  public void drawBackgroundSelected(Graphics g, int index, int x, int y, int arg4, int arg5, int arg6, ListBox cursor){
	  if (this.currentState == 6)
	      {
	          Tools.fillScreen(g);
	         
	         if (this.layoutMode == 0) {
	        	 
	        	 drawCursor(g, x - 105 - animFrame, y - 6);
	        	 drawBadge(g, x + 48 + animFrame, y - 6);
	         }
	      else
	      {
	        if (this.layoutMode == 1)
	        {
	        	 g.drawImage(amuletImage, 
					 x - 62 - animFrame, 
	 						y - 2,
	         			20);
	        	 
	        	 // Transform 2 mirrors the image so both sides of the selection use one bitmap.
	        	 g.drawRegion(amuletImage, 
	 	        		0, 
	 	        		0, 
	 	        		amuletImage.getWidth(), 
	 	        		amuletImage.getHeight(), 
	 	        		2, 
	 	        		animFrame + (x + 23), 
	 	        		y - 2, 
	 	        		20);
	        }
	      }
	      // animFrame is static and cycles 0, 1, 2, advancing once per selected-row draw in state
	      // 6. It offsets the left image outwards and the mirrored right image the other way.
	      animFrame += 1;
	      if (animFrame == 3) {
	        animFrame = 0;
	      }
	    }
  }
  
  public void setLevel(int index, int lvl)
  {
    // Levels outside 4..19 are stored as 17.
    if( (lvl <  4) ||  (lvl > 19) ) { 	lvl = 17; }
    this.pressedKeys[index] = lvl;
  }
  
 
  
  /**
   * Builds message 46 addressed by name: byte 0 is 1, then the name's byte length, the name, a
   * 2-byte text length and the text. Lengths count two bytes per char, so name "ab" puts the text
   * length at offset 7 and the text at 9, and sends 9 + textLen bytes.
   */
  public void sendPair(String arg0, String arg1)
  {
    GameEngine.sendBuffer[0] = 1;
    int nameLen = arg0.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, 1, nameLen);
    Tools.writeStringBE(GameEngine.sendBuffer, 3, arg0);
    int offset = nameLen + 3;
    int textLen = arg1.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, offset, textLen);
    offset += 2;
    Tools.writeStringBE(GameEngine.sendBuffer, offset, arg1);
    connection.dispatch(46, GameEngine.sendBuffer, offset + textLen);
  }
  
  public boolean isTouchIn(int arg0, int arg1, int arg2, int arg3)
  {
    // Hit test with strict bounds, so a touch exactly on an edge misses. It is true either for the
    // cursor while a dialog is open or for the last drag point while dragging.
    if (((dialogOpen) && (cursorX > arg0) && (cursorX < arg0 + arg2) && (cursorY > arg1) && (cursorY < arg1 + arg3)) || ((isPointerDragged) && (lastTouchX > arg0) && (lastTouchX < arg0 + arg2) && (hoverZone > arg1) && (hoverZone < arg1 + arg3))) {
      return true;
    }
    return false;
  }
  
  public void onVisibilityChange(boolean visible)
  {
    placeBackButton();
  }
  
  public void notifyPlayer(int el){
	  this.gameContext.onNotice(el);
  }
  
  /**
   * Exact name match first. Only if none matches, the first entry where either name contains the
   * other wins. An empty argument therefore returns 0 for any non-empty list, and -1 means nothing
   * matched.
   */
  public int findIndex(String paramString)
  {
	    int cnt = serverList.length;
	    int i = 0;
	    for (; i < cnt; i++) {
	      if (serverList[i].name.equals(paramString)) {
	        return i;
	      }
	    }
	    i = 0;
	    for (; i < cnt; i++)
	    {
	      String str = serverList[i].name;
	      if ((str.contains(paramString)) || (paramString.contains(str))) {
	        return i;
	      }
	    }
	    return -1;
	  }
  
  
  
  /**
   * Message 46 addressed by numeric id: byte 0 is 0 (against 1 in sendPair), a 4-byte id at 1, a
   * 2-byte length at 5 and the text from 7. For "hi" the length is 4 and 11 bytes are sent.
   */
  public void sendNamed(int arg0, String arg1)
  {
    GameEngine.sendBuffer[0] = 0;
    Tools.writeInt(GameEngine.sendBuffer, 1, arg0);
    Tools.writeShort(GameEngine.sendBuffer, 5, arg1.length() * 2);
    Tools.writeStringBE(GameEngine.sendBuffer, 7, arg1);
    connection.dispatch(46, GameEngine.sendBuffer, 7 + arg1.length() * 2);
  }
  
  public int findIndexById(int id)
  {
    for (int i = 0; i < serverList.length; i++) {
      if (serverList[i].id == id) {
        return i;
      }
    }
    return -1;
  }
  
  
  
  public GameEngine getPlayer()
  {
    return this.gameContext;
  }
  
  public void drawBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null){
    	
    	if (this.layoutMode == 0) {
        	 // badgeImage is a horizontal strip. Layout 0 frames start at x 58, 116, 171 and 226,
        	 // and layout 1 frames at 48, 96, 141 and 186. These offsets must match the sheet.
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				58, 
	         				0, 
	         				58, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				48, 
            				0, 
            				48, 
            				48, 
            				x, 
            				y);
        	}
        }
    }
  
  } 
  
  private static boolean dialogOpen;
  public Image frameImage;
  
  /**
   * Three-slice strip: a 9-px left cap, 100-px middle tiles, one partial tile and a 9-px right
   * cap. Width 250 gives m = 2 and a 32-px partial (9 + 200 + 32 + 9 = 250). The clip on the
   * middle keeps tiles inside the strip.
   */
  public void drawFrame(Graphics g, int x, int y, int width, int color) {
    if ((color == 20) || (color == 0))
    {
      if (this.frameImage == null) {
        this.frameImage = Tools.loadImageOrLog("/res/pic/frame9.png");
      }
      int i = this.frameImage.getHeight();
      int j = this.frameImage.getWidth();
      int k = 9;
      int m = (width - k * 2) / 100;
      g.setClip(0, 0, Screen.width, Screen.height);
      Tools.drawImageClipped(g, this.frameImage, 0, 0, k, i, x, y);
      int drawX = x + k;
      g.setClip(drawX, y, width - k * 2, i);
      for (int n = 0; n < m; n++)
      {
        Tools.drawImageClipped(g, this.frameImage, k, 0, 100, i, drawX, y);
        drawX += 100;
      }
      Tools.drawImageClipped(g, this.frameImage, k, 0, width + x - k - drawX, i, drawX, y);
      Tools.fillScreen(g);
      Tools.drawImageClipped(g, this.frameImage, j - k, 0, k, i, x + width - k, y);
    }
    else if (color == 17)
    {
      // Style 17 centres the strip on x by shifting it left half the width.
      drawFrame(g, x - (width >> 1), y, width, 0);
    }
  }
  
  public void drawCornerBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null)
    {
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				116, 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				96, 
            				0, 
            				45, 
            				48, 
            				x, 
            				y);
        	}
        }
      
    }
  }
  
  public void drawMiddleBadge(Graphics g, int x, int y)
  {
    if (this.badgeImage != null)
    {
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				171, 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
        }
       else{
        	if (this.layoutMode == 1) {
        		 Tools.drawImageClipped(g, 
            				this.badgeImage, 
            				141, 
            				0, 
            				45, 
            				48, 
            				x, 
            				y);
        	}
        }
    }
  }
  
  public void showChatItem(int index)
  {
    Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
    this.chatPage.appendEmoji(index);
  }
  
  public void drawBadgeLeft(Graphics g, int x, int y)
  {
    if (this.badgeImage != null){
    	
    	if (this.layoutMode == 0) {
        	 Tools.drawImageClipped(g, 
	         				this.badgeImage, 
	         				226 , 
	         				0, 
	         				55, 
	         				58, 
	         				x, 
	         				y);
         }
        else{
         	if (this.layoutMode == 1) {
         		 Tools.drawImageClipped(g, 
             				this.badgeImage, 
             				186 , 
             				0, 
             				47, 
             				48, 
             				x, 
             				y);
         	}
         }
     }
  }
  
  public void initCanvas()
  {
    // Screen data is initialised before the loaders that follow. Images load last, after
    // initState.
    Tools.initScreenData();
    
    ResourceLoader.init();
    PlayerManager.updateMaxPlayers();
    Task.resolveWidth();
    this.selectedIndex = 0;
    this.initialized = true;
    this.cacheY = 250;
    initState();

    loadImages();
    
  }

  
  /**
   * Always returns to this canvas and drops all four page references. Actions 32 and 38 report an
   * empty text result, 31 and 33 cancel their pending input, and 1 clears the stored error code.
   */
  public synchronized void closeActivePage(int action)
  {
    Navigator.getInstance(this.midlet).navigateTo(this);
    if (action == 1) {
      this.errorCode = 0;
    }
    if ((action != 32) && (action != 38))
    {
      if (action == 31) {
        this.gameContext.onInputCancelled();
      } else if (action == 33) {
        this.gameContext.ecHandler.cancel();
      }
    }
    else {
      this.gameContext.onTextInput(0, null);
    }
    this.chatDialog = null;
    this.dialogScreen = null;
    this.chatPage = null;
    this.modifyPage = null;
  }
  
  
  /**
   * Checks run in order, so the first failure wins: empty name 1, empty password 2, name length
   * outside 4..16 gives 14, password length outside 4..16 gives 15. errorMessages is indexed by id
   * - 1.
   */
  public synchronized void onConfirmRegister(int action){
	int errorId = 0;
	    if (action == 4)
	    {
	      String userName = this.chatDialog.getFirstInput();
	      String password = this.chatDialog.getSecondInput();
	      if ((null == userName) || (userName.length() == 0)){
	    	  errorId = 1;
	      }
	      else if ((null == password) || (password.length() == 0)){
	    	  errorId = 2;
	      }
	      else if( (userName.length() < 4) || (userName.length() > 16) ){
	    	  errorId = 14;
	      }
	      else if( (password.length() < 4) || (password.length() > 16) ){
	    	  errorId = 15;
	      }
	      
	      if(0 == errorId)
	      {
	        this.userName = userName;
	        this.userPassword = password;
	        // chatDialog is cleared before goRegister. On failure it is kept so the message box
	        // can return to it.
	        this.chatDialog = null;
	        this.lastAction = 0;
	        if (hasDownload) { this.dragMode = 2; }
	        goRegister();
	        Navigator.getInstance(this.midlet).navigateTo(this);
	      }
	      else{
	    	  String errorInfo = Screen.errorMessages[errorId-1];
	          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
	          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
	      }
	    }

  }
  
  
  
  public synchronized void onInputResult(int editType)
  {
	int errorId = 0;
    if (editType == 1)
    {
      String userName = this.chatDialog.getFirstInput();
      String password = this.chatDialog.getSecondInput();
      // The result goes into the errorCode field, not a local, so closeActivePage(1) can reset it
      // later.
      errorCode = validateRegistration(userName, password, this.chatDialog.getThirdInput());
      if (errorCode == 0)
      {
        this.userName = userName;
        this.userPassword = password;
        this.lastAction = 0;
        if (hasDownload) { this.dragMode = 2; }
        goRegister();
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
      }
      else{
    	  String errorInfo = Screen.errorMessages[errorCode-1];
    	  Tools.debugLog("maincanvas go error !!!");
          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    if (editType == 3)
    {
      this.userName = this.chatDialog.getFirstInput();
      this.userPassword = this.chatDialog.getSecondInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (editType == 4)
    {
      String userName = this.chatDialog.getFirstInput();
      String password = this.chatDialog.getSecondInput();
      if ((null == userName) || (userName.length() == 0)){
    	  errorId = 1;
      }
      else if ((null == password) || (password.length() == 0)){
    	  errorId = 2;
      }
      
      if(0 == errorId)
      {
        this.userName = userName;
        this.userPassword = password;
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        onStartButton();
      }
      else{
    	  String errorInfo = Screen.errorMessages[errorId-1];
          MessageDialog messageBox = new MessageDialog("错误", errorInfo, null, TypeTag.KIND_FIVE);
          Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    if (editType == 5)
    {
      this.cachedText = this.chatDialog.getFirstInput();
      // Accepts names of two or more characters.
      if ((cachedText != null)
          && (this.cachedText.length() != 0)
          && (cachedText.length() >= 2) )
      {
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        Tools.debugLog("go createwait 2--");
        // Create mode, alt-world mode or client channel 163 switch to the alternate login path.
        // Both paths stamp lastActionTime.
        if( (!createMode) && (clientChannel != 163) && (!altWorldMode) )
        {
          beginCreateCharacter();
          this.lastActionTime = System.currentTimeMillis();
        }
        else{
        	beginLoginAlt();
        	this.lastActionTime = System.currentTimeMillis();
        }
      }
      else {
		MessageDialog messageBox = new MessageDialog("错误", "名称不能为空,须为2-6个数字,字母或汉字", null, TypeTag.KIND_FIVE);
		Navigator.getInstance(this.midlet).showDialog(messageBox, this.chatDialog);
      }
      return;
    }
    if (editType == 29)
    {
      String text = this.chatDialog.getFirstInput();
      
      this.gameContext.acceptText(text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (editType == 32)
    {
      String text = this.chatDialog.getFirstInput();
      this.gameContext.onTextInput(1, text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    // From here dispatch goes by the dialog's own inputType, so chatDialog must still be non-null.
    // Each branch reads its input before clearing the dialog.
    if (this.chatDialog.inputType == 22){
      String text = this.chatDialog.getFirstInput();
      this.gameContext.acceptName(text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 41){
        String text = this.chatDialog.getFirstInput();
        this.gameContext.acceptLockPassword(text);
        this.chatDialog = null;
        Navigator.getInstance(this.midlet).navigateTo(this);
        return;
     }
    if (this.chatDialog.inputType == 23) {
      String text = this.chatDialog.getFirstInput();
      this.gameContext.acceptMessage(text);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 28)
    {
      // Only a positive amount is applied. The dialog is closed either way.
      int cnt = this.chatDialog.getNumberInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      if (cnt > 0)
      {
        this.gameContext.inputTarget.applyAmount(cnt);
      }
      return;
    }
    if (this.chatDialog.inputType == 27)
    {
      String text = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      // Empty text is dropped without a call.
      if (text.length() > 0) {
        this.gameContext.inputTarget.applyText(text);
      }
      return;
    }
    if (this.chatDialog.inputType == 33)
    {
      String text = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      if (text.length() > 0) {
        this.gameContext.ecHandler.submit(text);
      }
      return;
    }
    if (this.chatDialog.inputType == 34)
    {
      int userId = this.chatDialog.getNumberInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.lookupPlayer(userId, null);
      return;
    }
    if (this.chatDialog.inputType == 35)
    {
      String userName = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      this.gameContext.lookupPlayer(-1, userName);
      return;
    }
    if (this.chatDialog.inputType == 36)
    {
      String str = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      
      this.gameContext.inputTarget.applyName(str);
      return;
    }
    if (this.chatDialog.inputType == 37)
    {
      String password = this.chatDialog.getFirstInput();
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      // cooldown is consumed once and reset to -1 after the command is sent.
      this.gameContext.sendCommand(9, this.gameContext.cooldown, password);
      this.gameContext.cooldown = -1;
      return;
    }
    if (this.chatDialog.inputType == 38)
    {
      String bot = this.chatDialog.getFirstInput();
      String stat = this.chatDialog.getSecondInput();
      this.gameContext.submitPair(bot, stat);
      this.chatDialog = null;
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 39)
    {
      String password = this.chatDialog.getFirstInput();
      // Compares against the role's lock password. A match clears the local lock flag and then
      // sends the unlock. A mismatch closes the page before showing the tip.
      if (password.equals(GameEngine.getRole().getLockPassword()))
      {
        GameEngine.getRole().getItemAt(this.gameContext.itemCount).locked = false;
        this.gameContext.unlockItem(this.gameContext.itemCount, password);
      }
      else{
        closeActivePage(0);
       
        this.gameContext.showTip("您输入的安全锁密码有误！");
      }
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }
    if (this.chatDialog.inputType == 40)
    {
      String password = this.chatDialog.getFirstInput();
      if (password.equals(GameEngine.getRole().getLockPassword()))
      {
        // Same check as the item lock, applied to the slot at itemCount.
        GameEngine.getRole().getSlotAt(this.gameContext.itemCount).slotLocked = false;
        this.gameContext.unlockSlot(this.gameContext.itemCount, password);
      }
      else{
        closeActivePage(0);
        
        this.gameContext.showTip("您输入的安全锁密码有误！");
      }
      Navigator.getInstance(this.midlet).navigateTo(this);
      return;
    }

  }

  
  public void drawLoginScreen(Graphics g, String arg1, String arg2, String arg3)
  {
	  
    g.setColor(2498851);
    g.fillRect(0, 0, screenWidth, screenHeight);//填充

    // The login background is loaded once, by orientation and resolution tier. A tier other than
    // 0, 1 or 2 in landscape leaves it null.
    if (iconImage == null)
    {
      if (MainCanvas.isLandscape)
      {
        if (MainCanvas.resolutionTier == 0) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_854.png");
        } else if (MainCanvas.resolutionTier == 1) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_540.png");
        } else if (MainCanvas.resolutionTier == 2) {
          this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack_640.png");
        }
      }
      else{
        this.iconImage = Tools.loadImageOrLog("/res/pic/loginBack.png");
      }
    }
    if (this.layoutMode == 0)
    {
      if (isLandscape){
         
        Tools.drawImageClipped(g, this.panelImage, 0, 0, 400, 67, 0, 0);
        
        // Extra width beyond Screen.width is filled by drawing the 180-px slice once per pixel,
        // one pixel further right each time, so the copies overlap.
        int widthRemainder = screenWidth - Screen.width;
        for (int i = 0; i < widthRemainder; i++)
        {
          int x = 400 + 1 * i;
          g.drawRegion(this.panelImage, 399, 0, 180, 67, 0, x, 0, 20);
        }
        // Anchor 24 sets the mirrored copy flush against the right edge at screenWidth.
        g.drawRegion(this.panelImage, 0, 0, 400, 67, 2, screenWidth, 0, 24);
        Tools.drawImageClipped(g, this.panelImage, 0, 67, 400, 72, 0, screenHeight - 72);
  
        for (int i = 0; i < widthRemainder; i++)
        {
          int x = 400 + 1 * i;
          Tools.drawImageClipped(g, this.panelImage, 399, 67, 180, 72, x, screenHeight - 72);
        }
        g.drawRegion(this.panelImage, 0, 67, 400, 72, 2, screenWidth, screenHeight - 72, 24);
  
        g.drawImage(this.iconImage, 8, 53, 20);
  
        g.setColor(16777215);
        g.drawString(arg1, 
        		screenWidth >> 1,
        		15, 17);
      }
      else{
          Tools.drawImageClipped(g, panelImage, 0, 0, 400, 61, 0, 0);  
          // Portrait builds an 800-px bar from a 400-px half and its mirror at x 400. Layout 1
          // does the same with 240-px halves.
          g.drawRegion(panelImage, 0, 0, 400, 61, 2, 400, 0, 20);
          Tools.drawImageClipped(g,panelImage, 0, 73, 400, 66, 0, 414);
          g.drawRegion(panelImage, 0, 73, 400, 66, 2, 400, 414, 20);
  
          g.drawImage(this.iconImage, 8, 53, 20);
  
          g.setColor(16777215);
          g.drawString(arg1, Screen.width >> 1, 15, 17);
      }
      
      
    }
    else if (this.layoutMode == 1)
    {
    	g.drawImage(this.iconImage, 
	            4, 
	            40, 
	            20);
          
        Tools.drawImageClipped(g, 
        						this.panelImage, 
        						0, 
        						0, 
        						240, 
        						41, 
        						0, 
        						0);
      
        g.drawRegion(this.panelImage, 
	            0, 
	            0, 
	            240, 
	            41, 
	            2, 
	            240, 
	            0, 
	            20);
       Tools.drawImageClipped(g, 
	            		   this.panelImage, 
	            		   0, 
	            		   55, 
	            		   240, 
	            		   39, 
	            		   0, 
	            		   281);
        
        g.drawRegion(this.panelImage, 
	            0, 
	            55, 
	            240, 
	            39, 
	            2, 
	            240, 
	            281, 
	            20);
        
         g.setColor(16777215);
         g.drawString(arg1, Screen.width >> 1, 8, 17);
    }
    drawTitleBar(g, arg2, arg3);
  }
  
  
  void drawBorderBox(Graphics g, int x, int y, int width, int height)
  {
	  // Nested fills inset by 0, 2, 3 and 4 px. The plain fillRect uses whatever colour was
	  // current, and the colour is left at the outer border colour for the caller.
	  fillTranslucentRect(g, x, y, width, height, 16637580);
	  g.fillRect(x + 2, y + 2, width - 4, height - 4);
	  fillTranslucentRect(g, x + 3, y + 3, width - 6, height - 6, 16515066);
	  fillTranslucentRect(g, x + 4, y + 4, width - 8, height - 8, 387821);
	  
	  g.setColor(16637580);
  }
  
 
  
  public void openChatPage(int channel){
	  this.chatPage = new MailWindow(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.chatPage);
  }
  
  public void openInputPage(int channel){
	  this.chatDialog = new GameWorld(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.chatDialog);
  }
  
  
  public void openModifyPage(int channel){
	  this.modifyPage = new RechargeDialog(this, channel);
	  Navigator.getInstance(this.midlet).navigateTo(this.modifyPage);
  }
  
  public void openProfilePage(int channel){
	  // The profile window is created once and reused. The other open methods build a new page on
	  // each call.
	  if (this.dialogScreen == null) {
	      this.dialogScreen = new ChannelChatWindow(this, channel);
	    }
	    Navigator.getInstance(this.midlet).navigateTo(this.dialogScreen);
  }
  
  /**
   * Message 104: byte 0 is 1, a 2-byte length at 1 and the text from 3, so 3 + 2 * chars bytes go
   * out.
   */
  public void submitFeedback(String content)
  {
    GameEngine.sendBuffer[0] = 1;
    int len = content.length() * 2;
    Tools.writeShort(GameEngine.sendBuffer, 1, len);
    Tools.writeStringBE(GameEngine.sendBuffer, 3, content);
    connection.dispatch(104, GameEngine.sendBuffer, 3 + len);
    
    this.gameContext.showMessage("您的问题已提交系统信箱，请等待我们1-2个工作日内的回复，谢谢。");
  }
  
  /**
   * Picks the route from the recipient: an id of 0 or more goes by id, a negative id with a name
   * goes by name, and otherwise it is sent as feedback. A complaint type other than -1 is prefixed
   * into the text.
   */
  public void submitComplaint(int type)
  {
    
	  int out = this.chatPage.getRecipientId();
    String userName = this.chatPage.getRecipientName();
    
    String text;
    if (type == -1) {
      text = this.chatPage.getContent();
    } else {
      text = "投诉客服" + type + ":" + this.chatPage.getContent();
    }
    this.chatDialog = null;
    Navigator.getInstance(this.midlet).navigateTo(this);
    if (out >= 0)
    {
      // Id 0 gets the build, version code and client channel prepended, joined by "@" and ended by
      // "$$$".
      if (out == 0) {
        sendNamed(out, buildVersion2 + "@" + versionCode + "@" + clientChannel + "$$$" + text);
      } else {
        sendNamed(out, text);
      }
      // While the game context is suspended, the notice is deferred through noticePending. The
      // toast shows only for id 0.
      if (this.gameContext.suspended) {
        this.gameContext.noticePending = true;
      } else if (out == 0) {
    	  MainMidlet.showToast("您的问题已提交给系统，请等待GM的回复");
      }
    }
    else if (userName != null) {
      sendPair(userName, text);
    } else {
      submitFeedback(text);
    }
  }
  
  
  void requestResource(String resName)
  {
    // Goes through onSubPacket with code 149 rather than straight to the connection. The length is
    // whatever writeString returned.
    int len = Tools.writeString(GameEngine.sendBuffer, 0, resName);
    Tools.debugLog("ge send a get res , res : " + resName);
    onSubPacket(149, GameEngine.sendBuffer, len);
  }
  
  /**
   * Same three-slice layout with 200-px tiles. bannerImage is not loaded here, so it must already
   * be set. Width 500 gives m = 2 and an 82-px partial. Type 17 centres on x.
   */
  public void drawPanelBackground(Graphics g, int x, int y, int width, int type)
  {
    if ((type == 20) || (type == 0))
    {
      int i = this.bannerImage.getWidth();
      int j = this.bannerImage.getHeight();
      int k = 9;
      int m = (width - k * 2) / 200;
      g.setClip(0, 0, Screen.width, Screen.height);
      Tools.drawImageClipped(g, this.bannerImage, 0, 0, k, j, x, y);
      int drawX = x + k;
      g.setClip(drawX, y, width - k * 2, j);
      for (int n = 0; n < m; n++)
      {
        Tools.drawImageClipped(g, this.bannerImage, k, 0, 200, j, drawX, y);
        drawX += 200;
      }
      Tools.drawImageClipped(g, this.bannerImage, k, 0, x + width - k - drawX, j, drawX, y);
      g.setClip(0, 0, Screen.width, Screen.height);
      Tools.drawImageClipped(g, this.bannerImage, i - k, 0, k, j, x + width - k, y);
    }
    else if (type == 17)
    {
      drawPanelBackground(g, x - (width >> 1), y, width, 0);
    }
  }
  
  public void startNameEntry(String title)
  {
	  // Enters state 11 with a fresh timestamp and a new wait tip.
	  this.lastActionTime = System.currentTimeMillis();
    this.currentState = 11;
    this.bannerText = title;
    pickWaitTip();
  }
  
  public void initSkillTable(){
  	
  	// Fills the first ten slots. Every value lies in the 4..19 range setLevel accepts.
  	this.pressedKeys[0] = 8; this.pressedKeys[1] = 5; this.pressedKeys[2] = 9; this.pressedKeys[3] = 10;
  	this.pressedKeys[4] = 18; this.pressedKeys[5] = 14; this.pressedKeys[6] = 6; this.pressedKeys[7] = 7;
  	this.pressedKeys[8] = 17; this.pressedKeys[9] = 16;
  }
  
  
  public void setPendingName(String name)
  {
    this.bannerText = name;
    pickWaitTip();
  }
  
  
}
