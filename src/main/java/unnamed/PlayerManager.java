/*
 * Tracks the other players in the current scene, keyed by the decimal string of each id, and
 * drives their loading, movement and drawing; the local role (myRole) is never stored in the table
 * and is answered separately by getPlayer. A single instance comes from getInstance, and its
 * constructor starts a GameLoopThread given this manager. updateLoadState moves through a small
 * state machine: it loads body, weapon and pet resources for the role passed to setLoadingRole,
 * then sends game.sendBuyItem for one player at a time that is neither loaded nor queried, waiting
 * up to 3 seconds for each. On every frame, draw recomputes visibleIds, builds orderedIds from the
 * own role, its chain and others, sorts them by tile row and draws them. onEnterScene resizes
 * visibleIds and restarts the query step, and release clears the table and drops the instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class PlayerManager {
	
    /**
     * Upper limit on playerCount. It also sizes orderedIds to four times its value at
     * construction, so a later change through updateMaxPlayers does not resize that array.
     */
    public static int maxPlayers = 50;
    
    static PlayerManager instance;
    
    /**
     * layoutMode 0 gives 50 and 1 gives 30; any other mode leaves the current limit unchanged.
     */
    public static void updateMaxPlayers(){
        if( MainCanvas.layoutMode == 0 )
            maxPlayers = 50;
        else if( MainCanvas.layoutMode == 1 )
            maxPlayers = 30;
    }
    
    /**
     * Draws the single shared pet widget at the entity's drawX/drawY only when the body type is
     * nonzero and the weapon type is 5 or more. The body type is forced to 0 for chained entities,
     * and also for anyone other than the local player when the map is not scrolling and a game
     * exists. Setting pet to null in the other cases means it is fetched from PictureCache again
     * on the next call that needs it.
     */
    private void updatePet( Graphics g, PlayerEntity entity )
    {
        int anim = entity.getBodyType();

        if ( entity.hasChain() || ( !MainCanvas.isScrolling && game != null && entity.playerId != GameEngine.getPlayer().playerId) ) anim = 0;
        if(  anim != 0){
            if( entity.getWeaponType() >= 5 ){
                if ( pet == null )
                {
                    pet = PictureCache.getInstance().getPictureFromRes( "naming", "namingPet" );
                }
            }
            else{
                pet = null;
            }
            if ( pet != null )
            {
                pet.draw( g, entity.drawX, entity.drawY , 0);
            }

        }
        else
        {
            pet = null;
        }
    }
    
    /**
     * Matches on id rather than on the object, so the stored entry is removed even when a
     * different PlayerEntity carrying that id is passed in.
     */
    private void removeMatching( PlayerEntity entity )
    {
        PlayerEntity instance;

        Enumeration e = players.elements();
        while ( e.hasMoreElements() )
        {
            instance = (PlayerEntity) e.nextElement();
            if ( instance.playerId == entity.playerId )
            {
                removePlayer( instance.playerId );
            }
        }
    }
    
    private boolean isSpecialType( int type )
    {
        // Body types 23 to 40, 8, 13, 14, 50 and 100 to 103 count as special; drawPlayers only
        // calls updatePet for these.
        return ( type >= 23 && type <= 40 ) || type == 40 || type == 8 || type == 13 || type == 14 || type == 50 || type==100 || type==101 || type==102 || type==103;
    }
    
    /**
     * Manhattan distance in tiles: entities at (3,5) and (6,1) are 3 + 4 = 7 apart.
     */
    public int distance( PlayerEntity entity1, PlayerEntity entity2 )
    {
           int x = (entity1.tileX - entity2.tileX);
           int y = (entity1.tileY - entity2.tileY);

           x = (x < 0 ? -x : x);
           y = (y < 0 ? -y : y);

           return ( x + y );
    }
    
    GameEngine game;
    PlayerData myRole;
    public int playerCount;
    /**
     * Other players keyed by "" + playerId; addPlayer, removePlayer and clearPlayers keep
     * playerCount in step with its size.
     */
    Hashtable players;
    /**
     * Draw order rebuilt every frame by buildDrawOrder; only the first orderCount entries are
     * valid.
     */
    public int[] orderedIds;
    public int orderCount;
    public Widget pet;
    /**
     * null means there is no limit: isVisibleId then accepts every id and buildDrawOrder lists
     * every player outside the own chain.
     */
    public int[] visibleIds;
    public int visibleCount;
    
    /**
     * The own id is ignored. A known id only gets a new position, and a new id gets a CharSlot
     * only while playerCount is below maxPlayers; beyond that the player is dropped without
     * notice.
     */
    public void addPlayer( int playerId, int x, int y, int dir )
    {
        String key = "" + playerId;
        if ( playerId == myRole.playerId )
        {
            Tools.debugLog( "addPlayer 1 id == this.m_role.id");
        }
        else if ( players.containsKey( key ) )
        {
            ((PlayerEntity) players.get( key )).setPosition( x, y, dir );
        }
        else if ( playerCount < maxPlayers )
        {
            CharSlot player = new CharSlot( game, playerId );
            player.setPosition( x, y, dir );
            players.put( key, player );
            playerCount++;
        }
    }
    
    public void addPlayer( int playerId, PlayerEntity player )
    {
        if ( playerId == myRole.playerId )
        {
            Tools.debugLog( "addPlayer 2 id == this.m_role.id");
            return;
        }
        // A duplicate id or a full table leaves the given entity out, and the caller gets no
        // signal.
        if ( !players.containsKey( "" + playerId ) &&  playerCount < maxPlayers )
        {
            players.put("" + playerId, player);
            playerCount++;
        }
    }
    boolean running;
    
    /** A player met before its record: listed unloaded, so the query step asks the server for it. */
    public void request( int playerId )
    {
        addPlayer( playerId, new CharSlot( game, playerId ) );
    }

    /** True when count more players would pass maxPlayers. */
    public boolean isFull( int count )
    {
        return playerCount + count > maxPlayers;
    }

    public boolean canAddPlayer( int playerId )
    {
        return false;
    }
    
    /**
     * The entity is looked up before it is removed, so its chain can still be read; when it is in
     * a linked chain, the members from index 1 onward are removed too.
     */
    public void removePlayerTeam( int playerId )
    {
        PlayerEntity role = (PlayerEntity) players.get( "" + playerId );
        removePlayer( playerId );
        if ( role != null && role.hasChain() && role.isLinked() )
        {
            PlayerChain team = role.chain;
            int count = team.count;
            for ( int i = 1; i < count; i++ )
            {
                removeMatching( team.members[i] );
            }
        }
    }
    
    // nearby players first, then the remaining ones until the list is full
    public void updateVisibleIds(){
        // Every slot is reset to -1 first. The first pass takes players fewer than 14 tiles away,
        // and the second fills the remaining slots with players not yet listed, found through
        // isVisibleId. Members of the own role's chain are skipped in both passes. Example: with 3
        // slots and two nearby players, the third slot gets the first other player the table
        // enumerates.
        if ( visibleIds == null )
            return;
        int length = visibleIds.length;
        for ( int i = 0; i < length; i++ )
        {
            visibleIds[i] = -1;
        }
        Enumeration e = players.elements();
        int count = 0;
        while ( e.hasMoreElements() )
        {
            CharSlot player = (CharSlot) e.nextElement();
            if ( distance( player, myRole ) < 14 && !myRole.containsPlayer( player ) && count < length )
            {
                visibleIds[count] = player.playerId;
                count++;
            }
        }
        if ( count < length )
        {
            Enumeration rest = players.elements();
            while ( rest.hasMoreElements() )
            {
                CharSlot player = (CharSlot) rest.nextElement();
                if ( !isVisibleId( player.playerId ) && !myRole.containsPlayer( player ) && count < length )
                {
                    visibleIds[count] = player.playerId;
                    count++;
                }
            }
        }
        visibleCount = count;
    }
    
    /**
     * The own role always comes first, followed by the members of its chain other than itself.
     * Other players are added only while game.active is false: all of them when visibleIds is
     * null, otherwise the first visibleCount visible ids.
     */
    public void buildDrawOrder(){
        
        orderCount = 0;
        orderedIds[ orderCount ]= myRole.playerId; orderCount++;
        if ( myRole.chain != null )
        {
            int i;

            for ( i = 0; i < myRole.chain.count; i++ )
            {
                if ( myRole.chain.members[i].playerId != myRole.playerId )
                {
                    orderedIds[ orderCount ] = myRole.chain.members[i].playerId; orderCount++;
                }
            }
        }

        if ( !game.active ){
            if ( visibleIds == null )
            {

                Enumeration e = players.elements();

                while ( e.hasMoreElements() )
                {
                    CharSlot entity = (CharSlot) e.nextElement();

                    if (  !myRole.containsPlayer( entity ) ){
                        orderedIds[ orderCount ] = entity.playerId; orderCount++;
                    }
                }
            }else{
                for(int k = 0 ; k < visibleCount; k++){
                    orderedIds[ orderCount ] = visibleIds[k]; orderCount++;
                }
            }
        }
        sortByY();
    }
    
    /**
     * With visibleIds present, the ids are scanned only while GameEngine.tickCounter is 0 or more;
     * a negative counter makes every id count as not visible.
     */
    public boolean isVisibleId( int playerId )
    {
        boolean ret = false;
        if ( visibleIds == null ){
            ret = true;
        }else if(GameEngine.tickCounter >=0){
            for ( int i = 0; i < visibleIds.length; i++ )
            {
                if ( visibleIds[i] == playerId )
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Exchange sort that puts smaller tileY first, so players lower on the map are drawn later. A
     * pair is left in place if either id has no entity, and both entities are looked up again on
     * every comparison.
     */
    public void sortByY(){
        if( orderCount == 1)
            return;
        
        for ( int i = 0; i < orderCount; i++ )
        {
            for ( int j = i + 1; j < orderCount; j++ )
            {
                PlayerEntity playerA = getPlayer( orderedIds[ i ] );
                PlayerEntity playerB = getPlayer( orderedIds[ j ] );
                if (playerA != null && playerB!=null && playerA.tileY > playerB.tileY)
                {
                    int temp = orderedIds[j];
                    orderedIds[j] = orderedIds[i];
                    orderedIds[i] = temp;
                }
                
            }
        }
    }
    
    /**
     * Only returns the loader to the query step; the departed player stays in the table.
     */
    public void dealLeftPlayer( int playerId )
    {
        Tools.debugLog("PlayerManager dealRecvLeftPlayer ");
        loadState = state_wquery;
    }
    
    /**
     * The own id always resolves to myRole rather than to the table; after release the table is
     * null and every lookup returns null.
     */
    public PlayerEntity getPlayer( int id ){ 
        return players == null ? null :  ((id == myRole.playerId) ? myRole: (PlayerEntity) players.get( "" + id ));
    }
    
    public void removePlayer( int playerId )
    {
        if ( players.remove( "" + playerId ) != null )
            playerCount--;
    }
    
    /**
     * Chained players outside the own chain are unlinked or have their chain broken before being
     * disposed; members of the own chain are only disposed. The table and playerCount are emptied
     * together.
     */
    public void clearPlayers()
    {
        Enumeration e = players.elements();

        while ( e.hasMoreElements() )
        {
            PlayerEntity pl = (PlayerEntity) e.nextElement();
            if ( pl.hasChain() && !myRole.containsPlayer( pl ) )
            {
                if ( pl.isLinked() )
                {
                    pl.unlinkAll();
                }
                else
                {
                    pl.breakChain();
                }
            }
            pl.dispose();
        }
        players.clear();
        playerCount = 0;
    }
    
    /**
     * Only players without a chain, or with a linked one, try their next move.
     */
    public void tickPlayers(){

        if ( players != null){
            Enumeration tickEnum = players.elements();
            while ( tickEnum.hasMoreElements() )
            {
                CharSlot player = (CharSlot) tickEnum.nextElement();
                if ( !player.hasChain() || player.isLinked() )
                {
                    player.tryNextMove();
                }
            }
        }
    }
    
    /**
     * The map is centred on the own role when it needs syncing and no battle is running; after
     * that every player in the table steps once.
     */
    public void syncPosition(){
        if ( myRole.needsSync() && !game.inBattle )
        {
            game.mapView.centerOn( myRole.tileX, myRole.tileY, myRole.offsetX, myRole.offsetY );
        }

        Enumeration stepEnum = players.elements();
        while ( stepEnum.hasMoreElements() )
        {
            CharSlot player = (CharSlot) stepEnum.nextElement();
            player.stepOnce();
        }
    }
    
    /**
     * A tickCounter between 1 and maxPlayers - 1 sets the number of visible slots, so 20 gives 20
     * slots; 0, negative or larger values set visibleIds to null, which means no limit.
     */
    public void onEnterScene()
    {
        
        Tools.debugLog( "dealEnterScene ---" + GameEngine.tickCounter);
        if(GameEngine.tickCounter > 0 && GameEngine.tickCounter < maxPlayers ){
            visibleIds = new int[GameEngine.tickCounter ];
        }else{
            visibleIds = null;
        }
        loadState = state_wquery;
    }
    
    public void setReady(){
        ready = true;
    }
    public void setNotReady(){
        ready = false;
    }
    /**
     * clearPlayers must run before the table is set to null because it iterates the table;
     * clearing instance makes the next getInstance build a new manager.
     */
    public void release(){
        running = false;
        clearPlayers();
        players = null;
        myRole = null;
        instance = null;
    }
    
    /**
     * startLoad is called last, after the role and table are set, because the load thread it
     * starts works on those fields.
     */
    public PlayerManager( GameEngine game)
    {   
        orderedIds = new int[ maxPlayers *4];
        running  = true;
        this.game = game;
        this.myRole = GameEngine.getPlayer();
        this.players = new Hashtable();
        startLoad();
    }
    
    /**
     * Lazily creates the single instance; the game argument is used only on the first call after
     * construction or release.
     */
    static PlayerManager getInstance(GameEngine game){
        if( instance == null )
        {
            instance = new PlayerManager(game);
        }
        return instance;
    }
    
    //load thread 
    boolean ready;
    Thread loadThread;
    /**
     * The state is reset to state_start before the thread starts, so the loader stays idle until
     * setLoadingRole or a query step sets another state.
     */
    public void startLoad(){
        if(loadThread == null ){
            loadThread = new GameLoopThread(this);
        }
        loadState = state_start;
        loadThread.start();
        Tools.debugLog("createLoadStep finish");
        
    }
    public long stateStartTime;
    public byte loadState;
    public static final byte state_start = 0;
    public static final byte state_wbody = 1;
    public static final byte state_wweapon = 2;
    public static final byte state_wpet = 3;
    public static final byte state_wquery = 4;
    public static final byte state_querywait = 5;
    
    public void onUpdate(){
       
    }
    
    CharSlot loadingRole;
    /**
     * The role is marked loaded but not loading; loading becomes true only after its body sprites
     * are loaded in state_wbody, and draw shows only roles with loading set.
     */
    public void setLoadingRole( CharSlot player )
    {
        loadingRole = player;
        loadingRole.loaded = true;
        loadingRole.loading = false;
        loadState = state_wbody;
    }
    
    /**
     * Each call performs one step, so the work spreads over several calls: wbody, then wweapon,
     * then wpet, then wquery. wquery sends at most one request per call and moves to querywait,
     * and querywait goes back to wquery after 3000 ms. With nothing left to query, the state stays
     * in wquery.
     */
    protected void updateLoadState(){
        switch ( loadState )
        {
            case state_start:
                break;
            case state_wbody:
                loadingRole.loadBodySprites();
                loadingRole.loading = true;
                loadState = state_wweapon;
                break;
            case state_wweapon:
                loadingRole.loadWeaponSprites();
                loadingRole.loadWeaponEffect();
                loadState = state_wpet;
                break;
            case state_wpet:
                loadingRole.loadPetAnim();
                loadingRole.loadNamingRank();
                loadState = state_wquery;
                break;
            case state_wquery:
                {
                    Enumeration e = players.elements();
                    while ( e.hasMoreElements() )
                    {
                        CharSlot player = (CharSlot) e.nextElement();
                        if ( !player.loaded && !player.queried )
                        {
                            game.sendBuyItem( player.playerId );
                            player.queried = true;
                            loadState = state_querywait;
                            stateStartTime = System.currentTimeMillis();
                            break;
                        }
                    }
                }
                break;
            case state_querywait:
                if ( System.currentTimeMillis() - stateStartTime > 3000 )
                {
                    Tools.debugLog("state_querywait cast longtime , set to next ");
                    loadState = state_wquery;
                }
                break;
        }
    }
    
    /** The loader waits (ready) while ten or more resource loads are in flight, and runs otherwise. */
    public void updateReady(){
        if(GameEngine.connection.monsterIndex >= 10)
            ready = true;
        else 
            ready = false;
    }
    
    /**
     * The own role's pet is drawn only for a special body type. Another player is handled only if
     * its tile is visible, it is loaded, it passes isVisibleId or is in the own chain, and either
     * the game is inactive or it is in the own chain; its pet is drawn only within
     * game.isWithinRadius of the own role.
     */
    public void drawPlayers( Graphics g ){
        int bodyType = GameEngine.getPlayer().getBodyType();
        if ( isSpecialType( bodyType ) )
        {
		    updatePet( g, GameEngine.getPlayer() );
        }
        game.drawPlayerLabel(g);
        
        Enumeration e = players.elements();
        while ( e.hasMoreElements() )
        {
            CharSlot pl = (CharSlot)e.nextElement();

            if ( game.mapView.isTileVisible( pl.tileX, pl.tileY ) &&  ( !game.active || myRole.containsPlayer( pl ) ) &&
                ( isVisibleId(pl.playerId) || myRole.containsPlayer( pl ) ) && pl.loaded ){
                int playerBodyType = pl.getBodyType();
                if ( game.isWithinRadius( GameEngine.getPlayer().tileX, GameEngine.getPlayer().tileY, pl.tileX, pl.tileY) && isSpecialType( playerBodyType ))
                {
                    updatePet( g, pl );
                    
                }
                game.drawPlayerLabel(g,pl);
            }
            
        }
        
    }
    
    /**
     * Uses the same tile, loaded and active-game checks as drawPlayers, but not isVisibleId, so
     * names can appear for players whose sprites are not drawn.
     */
    public void drawNames( Graphics g ){
        game.drawPetInfo(g);
        Enumeration e = players.elements();
        while ( e.hasMoreElements() )
        {
            CharSlot pl = (CharSlot) e.nextElement();

            if ( game.mapView.isTileVisible( pl.tileX, pl.tileY )&&  pl.loaded && ( !game.active || myRole.containsPlayer( pl ) ) ){
                game.drawMapObject(g,pl);
            }
        }
    }
    
    /**
     * visibleIds is refreshed before the draw order is built because buildDrawOrder reads
     * visibleCount. The own role is drawn through drawLevelUp and others only when loading is set;
     * updateReady runs after drawing.
     */
    public void draw( Graphics g ){
        if(players == null)
            return;
        updateVisibleIds();
        buildDrawOrder();
        for(int i = 0 ; i < orderCount ; i++){
            PlayerEntity pl = getPlayer( orderedIds[i] );
            if ( pl != null ){
                if ( pl.playerId == myRole.playerId ){
                    game.drawLevelUp(g);
                }
                //资源增加load标识
                else{
                    CharSlot role = (CharSlot)pl;
                    if( role.loading )
                        game.drawPlayerSprite( g, role );
                }
            }
        }
        updateReady();
    }
}
