/*
 * Tracks one character on the map and draws it from stacked sprite layers. Its position is a tile
 * cell plus a pixel offset inside a 32-pixel cell. Moves arrive through moveStep and either start
 * at once or wait in a ring queue of direction and distance bytes; stepOnce, tryNextMove and
 * flushMoves carry them to their end. A shared PlayerChain groups several entities into a team
 * with member 0 as leader, and a linked entity drags the members after it toward each
 * predecessor's previous spot. The load methods build sprite names from gear, ride and layout
 * through abstract getters that subclasses supply, and draw combines those sprites with
 * per-direction mount placement every frame.
 */
package unnamed;

public abstract class PlayerEntity {
  public byte direction;
  public boolean disabled;
  /**
   * Starts at -1 from the constructor; setActionState narrows any int to a byte.
   */
  public byte actionState;
  /**
   * Holds the direction of the move in progress, because startMove copies dir here, and drops to 0
   * when stepOnce ends the move; isMoving reads it as a flag and stepOnce reads it as the
   * direction for the second half.
   */
  public byte moveSteps;
  /**
   * Ring of 100 bytes holding queued moves as direction and distance pairs; enqueueMove fills it
   * and tryNextMove and flushMoves drain it two bytes at a time.
   */
  private byte[] moveQueue;
  /**
   * Pixels still owed by the active move: half the distance, set by startMove and spent by the
   * next stepOnce.
   */
  private byte pendingSteps;
  /**
   * Read index into moveQueue; the queue is empty whenever it equals queueTail.
   */
  private int queueHead;
  /**
   * Write index into moveQueue, always advanced by two.
   */
  private int queueTail;
  public GameEngine map;
  public short stateCode;
  public boolean isHidden;
  /**
   * Cell coordinates; moveTo and startMove turn them into pixels as tile * 32 + offset.
   */
  public byte tileX;
  public byte tileY;
  /**
   * Snapshot of cell and offset taken when a move starts; chain followers steer toward the
   * previous member's snapshot rather than its current spot, so they trail one move behind.
   */
  public byte prevTileX;
  public byte prevTileY;
  public byte prevOffsetX;
  public byte prevOffsetY;
  /**
   * Pixel offset inside the current cell, kept in 0..31 by shiftOffset carrying whole cells into
   * tileX and tileY.
   */
  public byte offsetX;
  public byte offsetY;
  /**
   * Rider anchor that draw derives from the mount placement; it keeps its old value on frames
   * where no mount stats are found.
   */
  public int drawX;
  public int drawY;
  public short tempState;
  public short auxState;
  public byte namingType;
  /**
   * Served as the badge level by getBadgeLevel; a level of N shows badge frame N - 1.
   */
  public short badgeCount;
  /**
   * The constructor sets -1 so isRiding is false; any value above 0 counts as riding, and 100 to
   * 103 select the named pet sprites.
   */
  public int petId;
  public int rideEquipId;
  public int rideArmorLevel;
  /**
   * Character frame set by draw from direction: 2 gives 4, 8 gives 5, 4 gives 6, 6 gives 7,
   * anything else 0.
   */
  public int facing;
  public int slotCount;
  public String chatText;
  /**
   * Time in milliseconds when showChat set the text; drawChat drops the text 10 seconds later.
   */
  public long chatTime;
  /**
   * Loaded on the first chat bubble and reused afterwards.
   */
  private Image digitImage;
  /**
   * Team list shared by all its members; getLeader, attachTo, breakChain and unlinkAll all treat
   * members[0] as the leader.
   */
  public PlayerChain chain;
  /** Set while this entity leads its team (handleEntityAction). */
  public boolean leader;
  /** The id the server names for this entity's team request (0 when none). */
  public int targetId;
  /**
   * startOffsetMove only moves followers whose chainIndex is 0, and every chain method in this
   * class resets it to 0.
   */
  public int chainIndex;
  /**
   * Only while true do moves, teleports and updateDrawSize reach the chain's other members.
   */
  public boolean linked;
  public String[] nickNames;
  public String[] altNames;
  public int[] nickTypes;
  public String nickName;
  public int playerId;
  /**
   * Own size, 32 by default and 4 * scale after setRideInfo; size holds the smallest baseSize
   * across the linked chain.
   */
  public int baseSize;
  public int size;
  public long lastTickTime;
  public String name;
  public boolean female;
  public Widget bodySprite;
  public Widget wingSprite;
  public Widget shadowSprite;
  public Widget weaponSprite;
  public Widget weaponEffectSprite;
  public Widget badgeSprite;
  Widget namingRankSprite;
  public Widget petSprite;
  public Widget rideShadowSprite;
  public Widget weaponPowerEffect;
  public Widget petArmorSprite;
  public Widget petPhenixEffect;
  public Widget petPhenixLight;
  public Widget phenixEffect;
  public Widget phenixLight;
  public Widget mountBodySprite;
  public Widget armorSprite;
  public Widget weaponFxSprite;
  /**
   * Still image drawn in place of the mount sprites when the mount stats are not valid; draw loads
   * it once.
   */
  public Image bodyImage;

  /**
   * The name is first set to an empty string and then replaced by the argument; petId -1 keeps
   * isRiding false until setRideInfo stores a positive id.
   */
  public PlayerEntity(GameEngine map, int playerId, String name) {
    this.name = "";
    this.baseSize = 32;
    this.size = 32;
    this.moveQueue = new byte[100];
    this.petId = -1;
    this.pendingSteps =  0;
    this.map = map;
    this.playerId = playerId;
    this.name = name;
    this.actionState = -1;
    this.chainIndex = 0;
    this.queueTail = 0;
  }

  /**
   * Returns the byte at the head and advances it, wrapping at 100. On an empty queue it returns 0
   * and moves nothing, which tryNextMove reads as no move to start.
   */
  private int pollQueueByte() {
    byte value =  0;
    if(this.queueTail != this.queueHead) {
      value = this.moveQueue[this.queueHead++];
      if(this.queueHead >= 100) {
        this.queueHead =  0;
      }
    }

    return value;
  }

  /**
   * Paints shadow, ride pet, wings, body and weapon layers at (x, y). Frames 4 to 7 are the
   * walking frames, and the body and pet layers each work out their own idle frame from them.
   */
  private void drawCharacterLayers(Graphics g, int frame, int x, int y) {
    int bodyFrame;
    // An idle body uses the frame four below the walking one, so facing 6 becomes 2 and drawAt's
    // frame 5 becomes 1.
    if(!this.isMoving()) {
      bodyFrame = frame - 4;
    } else {
      bodyFrame = frame;
    }

    if(this.shadowSprite != null) {
      this.shadowSprite.drawFrame(g, bodyFrame, x, y, true,  0);
    }

    // Pet layers appear for a ridden pet and also for a ride level form.
    if(this.isRiding() || this.getRideLevel() > 0) {
      // Idle pet frames step back four like the body, except for petId 103: there isRiding is
      // always true, so the inner test leaves the frame unchanged.
      if(this.moveSteps <=   0) {
        if(this.petId == 103) {
          if(!this.isRiding()) {
            frame -= 4;
          } else if(this.petId != 103) {
            frame -= 4;
          }
        } else {
          frame -= 4;
        }
      }

      // Order is light, pet, armor, effect, so the effect ends on top.
      if(this.petPhenixLight != null) {
        this.petPhenixLight.drawFrame(g, frame, x, y, true,  0);
      }

      if(this.petSprite != null) {
        this.petSprite.drawFrame(g, frame, x, y, true,  0);
      }

      if(this.petArmorSprite != null) {
        this.petArmorSprite.drawFrame(g, frame, x, y, true,  0);
      }

      if(this.petPhenixEffect != null) {
        this.petPhenixEffect.drawFrame(g, frame, x, y, true,  0);
      }
    }

    // Wings go behind the body on every frame except 0 and 4, which paint them after the body
    // further down.
    if(bodyFrame !=   0 && bodyFrame !=   4 && this.wingSprite != null) {
      this.wingSprite.drawFrame(g, bodyFrame, x, y, true,  0);
    }

    // True paints the body first so the weapon layers cover it; false paints the weapons first and
    // lets the body cover them.
    if(this.isFrontLayer(bodyFrame)) {
      if(this.bodySprite != null) {
        this.bodySprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }

      if(this.weaponSprite != null) {
        this.weaponSprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }

      if(this.weaponEffectSprite != null) {
        this.weaponEffectSprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }
    } else {
      if(this.weaponSprite != null) {
        this.weaponSprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }

      if(this.weaponEffectSprite != null) {
        this.weaponEffectSprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }

      if(this.bodySprite != null) {
        this.bodySprite.drawFrame(g, bodyFrame, x, y, true,  0);
      }
    }

    if((bodyFrame ==   0 || bodyFrame ==   4) && this.wingSprite != null) {
      this.wingSprite.drawFrame(g, bodyFrame, x, y, true,  0);
    }

    // The weapon power glow from loadWeaponSprites is always the last layer.
    if(this.weaponPowerEffect != null) {
      this.weaponPowerEffect.drawFrame(g, bodyFrame, x, y, true,  0);
    }

  }

  /**
   * Paints the mount at the spot draw computed. Types 100 to 103 use animated frames for shadow,
   * light, body, armor and effect in that order; other types show their shadow and paint a single
   * mountBodySprite with the given transform. Invalid stats fall back to bodyImage, which draw
   * loads for that case.
   */
  private void drawMountLayers(Graphics g, int frame, Stats mount, int mountType, int x, int y, int width, int height, int transform) {
    if(mount.isValid()) {
      if(mountType !=  100 && mountType !=  101 && mountType !=  102 && mountType !=  103) {
        if(this.rideShadowSprite != null) {
          this.rideShadowSprite.drawFrame(g, frame, x, y, true,  0);
        } else {
          // On the first pass the shadow is only loaded, so it first appears on the following
          // frame.
          this.rideShadowSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
        }

        if(this.mountBodySprite != null) {
          this.mountBodySprite.paint(g, x, y, transform);
        }
      } else {
        if(this.rideShadowSprite != null) {
          this.rideShadowSprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.phenixLight != null) {
          this.phenixLight.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.mountBodySprite != null) {
          this.mountBodySprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.armorSprite != null) {
          this.armorSprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.phenixEffect != null) {
          this.phenixEffect.drawFrame(g, frame, x, y, true,  0);
        }
      }
    } else {
      // bodyImage is drawn whole, from 0,0 with its own width and height.
      Tools.drawImage(g, x, y, this.bodyImage,  0,  0, this.bodyImage.getWidth(), this.bodyImage.getHeight(), transform);
    }

    // draw sets weaponFxSprite only for weapon types 4 and 5; it always shows frame 0.
    if(this.weaponFxSprite != null) {
      this.weaponFxSprite.drawFrame(g,  0, x, y, true,  0);
    }

  }

  /**
   * Same steps as drawMountLayers; draw uses this one after the character for every direction
   * except 8, and the other one before the character for direction 8.
   */
  private void drawMountLayersAlt(Graphics g, int frame, Stats mount, int mountType, int x, int y, int width, int height, int transform) {
    if(mount.isValid()) {
      if(mountType !=  100 && mountType !=  101 && mountType !=  102 && mountType !=  103) {
        if(this.rideShadowSprite != null) {
          this.rideShadowSprite.drawFrame(g, frame, x, y, true,  0);
        } else {
          this.rideShadowSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
        }

        if(this.mountBodySprite != null) {
          this.mountBodySprite.paint(g, x, y, transform);
        }
      } else {
        if(this.rideShadowSprite != null) {
          this.rideShadowSprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.phenixLight != null) {
          this.phenixLight.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.mountBodySprite != null) {
          this.mountBodySprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.armorSprite != null) {
          this.armorSprite.drawFrame(g, frame, x, y, true,  0);
        }

        if(this.phenixEffect != null) {
          this.phenixEffect.drawFrame(g, frame, x, y, true,  0);
        }
      }
    } else {
      Tools.drawImage(g, x, y, this.bodyImage,  0,  0, this.bodyImage.getWidth(), this.bodyImage.getHeight(), transform);
    }

    if(this.weaponFxSprite != null) {
      this.weaponFxSprite.drawFrame(g,  0, x, y, true,  0);
    }

  }

  /**
   * Decides per body frame whether weapons paint over the body. Frame 0 is always true and any
   * frame outside 0..7 false. Example: an entity on foot with shape 4 on frame 4 gets false, so
   * its body hides the weapon.
   */
  private boolean isFrontLayer(int frame) {
    boolean front = true;
    int shape = this.getBodyShape();
    boolean winged = this.hasWing();
    switch(frame) {
    case  0:
      break;
    case  1:
      // True only with shape 2 together with pet 100, pet 101 or no ride; any other shape, or
      // shape 2 on another pet, turns it false.
      if((this.petId != 100 || shape != 2) && (this.petId != 101 || shape != 2) && (this.isRiding() || shape != 2)) {
        front = false;
      }
      break;
    case  2:
    case  3:
      // A winged shape 0 on pet 100, on pet 101 or on foot sends the weapon behind the body.
      if(this.petId == 100 && shape ==   0 && winged) {
        front = false;
      } else if(this.petId == 101 && shape ==   0 && winged) {
        front = false;
      } else if(!this.isRiding() && shape ==   0 && winged) {
        front = false;
      }
      break;
    case  4:
      if(!this.isRiding() && shape ==  4) {
        front = false;
      } else if(!this.isRiding() && shape ==  1) {
        front = false;
      }
      break;
    case  5:
      // Stays true only for pet 100 with shape 2, pet 101 with shape 2 or 5, or on foot with shape
      // 1, 2 or 4.
      if((this.petId != 100 || shape != 2) && (this.petId != 101 || shape != 5) && (this.petId != 101 || shape != 2) && (this.isRiding() || shape !=  4 && shape !=  1 && shape != 2)) {
        front = false;
      }
      break;
    case  6:
      if(this.petId == 100 && shape ==  0 && winged) {
        front = false;
      } else if(this.petId == 101 && shape ==  0 && winged) {
        front = false;
      } else if(!this.isRiding() && shape ==  0 && winged) {
        front = false;
      }
      break;
    case  7:
      if(this.petId == 100 && shape ==  0 && winged) {
        front = false;
      } else if(this.petId == 101 && shape ==  0 && winged) {
        front = false;
      } else if(!this.isRiding() && shape ==  0 && winged) {
        front = false;
      } else if(this.petId == 101 && shape ==  5) {
        front = false;
      }
      break;
    default:
      front = false;
    }

    return front;
  }

  /**
   * Each move takes two bytes, direction then distance. queueTail starts at 0 and grows by 2, so
   * it stays even and the second write never passes index 99 before wrapping. The 100-byte ring
   * holds up to 49 pairs before it is flushed.
   */
  private void enqueueMove(int dir, int distance) {
    // A write that would bring the tail onto the head would make the ring look empty, so
    // flushMoves is called first to finish the moves in progress.
    if((this.queueTail + 2) % 100 == this.queueHead) {
      // Flushing empties the ring, so the two writes below always have room. Example: head at 10
      // and tail at 8 give (8 + 2) % 100 = 10, which triggers it.
      this.flushMoves();
    }

    // Direction is written first so the paired pollQueueByte calls read direction and then
    // distance.
    this.moveQueue[this.queueTail++] = (byte)dir;
    this.moveQueue[this.queueTail++] = (byte)distance;
    if(this.queueTail >= 100) {
      this.queueTail -= 100;
    }

  }

  /**
   * Moves the offset by distance, carrying whole 32-pixel cells into the tile: 2 lowers Y, 4
   * lowers X, 6 raises X, 8 raises Y, and any other direction changes nothing. Example: offsetY 10
   * moved 40 in direction 2 gives -30, then +32 = 2 with tileY one lower.
   */
  private void shiftOffset(int dir, int distance) {
    switch(dir) {
    case  2:
      for(this.offsetY = (byte)(this.offsetY - distance); this.offsetY <   0; --this.tileY) {
        this.offsetY = (byte)(this.offsetY + 32);
      }
      break;
    case  4:
      for(this.offsetX = (byte)(this.offsetX - distance); this.offsetX <   0; --this.tileX) {
        this.offsetX = (byte)(this.offsetX + 32);
      }
      break;
    case  6:
      for(this.offsetX = (byte)(this.offsetX + distance); this.offsetX >= 32; ++this.tileX) {
        this.offsetX = (byte)(this.offsetX - 32);
      }
      break;
    case  8:
      for(this.offsetY = (byte)(this.offsetY + distance); this.offsetY >= 32; ++this.tileY) {
        this.offsetY = (byte)(this.offsetY - 32);
      }
    }

  }

  /**
   * Starts a two-part move: snapshots the position, stores dir in direction and moveSteps, and
   * applies half the distance now, leaving the other half to stepOnce. Both halves use distance >>
   * 1, so 33 moves 16 + 16 = 32 pixels. A distance of 0 or 1 shifts nothing but still marks the
   * entity as moving until the next stepOnce.
   */
  private void startMove(int dir, int distance) {
    this.prevTileX = this.tileX;
    this.prevTileY = this.tileY;
    this.prevOffsetX = this.offsetX;
    this.prevOffsetY = this.offsetY;
    this.direction = (byte)dir;
    this.moveSteps = (byte)dir;
    this.pendingSteps = (byte)(distance >>   1);
    if(this.pendingSteps !=  0) {
      this.shiftOffset(dir, this.pendingSteps);
      // Each linked follower heads for the snapshot of the member before it, in pixels tile * 32 +
      // offset, and moveTo may start or queue that move.
      if(this.chain != null && this.linked) {
        for(int index =  1; index < this.chain.count; ++index) {
          int prevX = this.chain.members[index -  1].prevTileX *   16 *  2 + this.chain.members[index -  1].prevOffsetX;
          int prevY = this.chain.members[index -  1].prevTileY *   16 *  2 + this.chain.members[index -  1].prevOffsetY;
          this.chain.members[index].moveTo(prevX, prevY);
        }
      }
    }

  }

  /**
   * Chooses body and wing sprites from ride state, gender and armor. While a ride level is
   * positive both stay null and drawCharacterLayers skips them.
   */
  public void loadBodySprites() {
    // 20 is the default armor bucket, kept for item level 20.
    int armorLevel =   20;
    if(this.getRideLevel() >   0) {
      this.bodySprite = null;
      this.wingSprite = null;
    } else {
      PictureCache cache = PictureCache.getInstance();
      int armorId = this.getArmorId();
      this.wingSprite = null;
      String gender;
      if(this.female) {
        gender = "f";
      } else {
        gender = "m";
      }

      String ridePrefix;
      // The r_ prefix applies to riders on the wide layout, and on the narrow layout only to the
      // local player.
      if(this.isRiding() && MainCanvas.isWideLayout) {
        ridePrefix = "r_";
      } else if(this.isRiding() && !MainCanvas.isWideLayout && this.playerId == GameEngine.getPlayer().playerId) {
        ridePrefix = "r_";
      } else {
        ridePrefix =  "";
      }

      String animPrefix;
      // Under the same rule the second name also carries the pet name; pets other than 100 to 103
      // add nothing.
      if(this.isRiding() && MainCanvas.isWideLayout) {
        if(this.petId ==  100) {
          animPrefix = ridePrefix + "calabash_";
        } else if(this.petId ==  101) {
          animPrefix = ridePrefix + "wolf_";
        } else if(this.petId ==  102) {
          animPrefix = ridePrefix + "kylin_";
        } else if(this.petId ==  103) {
          animPrefix = ridePrefix + "phnx_";
        } else {
          animPrefix = ridePrefix;
        }
      } else if(this.isRiding() && !MainCanvas.isWideLayout && this.playerId == GameEngine.getPlayer().playerId) {
        if(this.petId ==  100) {
          animPrefix = ridePrefix + "calabash_";
        } else if(this.petId ==  101) {
          animPrefix = ridePrefix + "wolf_";
        } else if(this.petId ==  102) {
          animPrefix = ridePrefix + "kylin_";
        } else if(this.petId ==  103) {
          animPrefix = ridePrefix + "phnx_";
        } else {
          animPrefix = ridePrefix;
        }
      } else {
        animPrefix = ridePrefix;
      }

      // Priority is wedding outfit, then bare body for armor id 0, then a fixed armor_30_n for
      // other players while MainCanvas.isKeyLocked, then the item's armor bucket. The key-locked
      // branch passes its names without Tools.toPlainText or Tools.toRawText.
      if(this.isWedding()) {
        this.bodySprite = cache.getPictureFromRes(Tools.toPlainText(ridePrefix + gender + "wedding"), Tools.toRawText(animPrefix + gender + "body"));
      } else if(armorId ==  0) {
        this.bodySprite = cache.getPictureFromRes(Tools.toPlainText(ridePrefix + gender + "body"), Tools.toRawText(animPrefix + gender + "body"));
      } else if(MainCanvas.isKeyLocked && this.map != null && this.playerId != GameEngine.getPlayer().playerId) {
        this.bodySprite = cache.getPictureFromRes(ridePrefix + gender + "armor_30_n", animPrefix + gender + "body");
      } else {
        ItemDef armorItem = ItemManager.getInstance().getItem(armorId);
        // Buckets: levels 1 and 10 map to 1, 20 stays 20, 30 and 40 map to 30, 50 and 60 to 50, 70
        // to 70, and any other level to 80.
        if(armorItem.level !=  1 && armorItem.level !=  10) {
          if(armorItem.level ==  20) {
            // level 20 keeps the default armor level
          } else if(armorItem.level !=  30 && armorItem.level !=  40) {
            if(armorItem.level !=  50 && armorItem.level !=  60) {
              if(armorItem.level ==  70) {
                armorLevel =   70;
              } else {
                armorLevel =   80;
              }
            } else {
              armorLevel =   50;
            }
          } else {
            armorLevel =   30;
          }
        } else {
          armorLevel =  1;
        }

        // Example: a female riding pet 101 on the wide layout with an armor level of 60 loads
        // r_farmor_50 plus getArmorSuffix, with the second name r_wolf_fbody; bucket 1 takes the
        // _n suffix instead.
        String armorName = ridePrefix + gender + "armor_" + armorLevel;
        this.bodySprite = cache.getPictureFromRes(Tools.toPlainText(armorLevel !=  1? armorName + this.getArmorSuffix():armorName + "_n"), Tools.toRawText(animPrefix + gender + "body"));
      }

      // The wing is loaded last and only for winged entities; it was cleared above either way.
      if(this.hasWing()) {
        this.wingSprite = cache.getPictureFromRes(Tools.toPlainText("wing"), Tools.toRawText(animPrefix + gender + "wing"));
      }

    }
  }

  /**
   * Suffix appended to every armor bucket except 1.
   */
  public abstract String getArmorSuffix();

  /**
   * Reloads body and wing sprites, then calls refresh on each non-null layer; petSprite is
   * refreshed only while riding, while the phoenix layers are refreshed whenever present.
   */
  public void releaseBodySprites() {
    this.loadBodySprites();
    if(this.shadowSprite != null) {
      this.shadowSprite.refresh();
    }

    if(this.bodySprite != null) {
      this.bodySprite.refresh();
    }

    if(this.wingSprite != null) {
      this.wingSprite.refresh();
    }

    if(this.weaponSprite != null) {
      this.weaponSprite.refresh();
    }

    if(this.weaponEffectSprite != null) {
      this.weaponEffectSprite.refresh();
    }

    if(this.isRiding() && this.petSprite != null) {
      this.petSprite.refresh();
    }

    if(this.petPhenixEffect != null) {
      this.petPhenixEffect.refresh();
    }

    if(this.petPhenixLight != null) {
      this.petPhenixLight.refresh();
    }

  }

  /**
   * Both weapon layers are cleared first, so a weapon id of 0 or less, or a positive ride level,
   * leaves no weapon drawn.
   */
  public void loadWeaponSprites() {
    if(this.getRideLevel() >  0) {
      this.weaponSprite = null;
      this.weaponPowerEffect = null;
    } else {
      PictureCache cache = PictureCache.getInstance();
      int weaponId = this.getWeaponEquipId();
      this.weaponSprite = null;
      this.weaponPowerEffect = null;
      if(weaponId >  0) {
        String gender = this.female?"f":"m";
        String prefix;
        // Same ride prefix rules as loadBodySprites.
        if(this.isRiding() && MainCanvas.isWideLayout) {
          prefix = "r_";
        } else if(this.isRiding() && !MainCanvas.isWideLayout && this.playerId == GameEngine.getPlayer().playerId) {
          prefix = "r_";
        } else {
          prefix =  "";
        }

        if(this.isRiding() && MainCanvas.isWideLayout) {
          if(this.petId ==  100) {
            prefix = prefix + "calabash_";
          } else if(this.petId ==  101) {
            prefix = prefix + "wolf_";
          } else if(this.petId ==  102) {
            prefix = prefix + "kylin_";
          } else if(this.petId ==  103) {
            prefix = prefix + "phnx_";
          }
        } else if(this.isRiding() && !MainCanvas.isWideLayout && this.playerId == GameEngine.getPlayer().playerId) {
          if(this.petId ==  100) {
            prefix = prefix + "calabash_";
          } else if(this.petId ==  101) {
            prefix = prefix + "wolf_";
          } else if(this.petId ==  102) {
            prefix = prefix + "kylin_";
          } else if(this.petId ==  103) {
            prefix = prefix + "phnx_";
          }
        }

        ItemDef weaponItem = ItemManager.getInstance().getItem(weaponId);
        // The first name is gender, weapon and the item value, for example mweapon12; the second
        // name adds the ride prefix in front.
        String weaponName = gender + "weapon" + weaponItem.value;
        this.weaponSprite = cache.getPictureFromRes(Tools.toPlainText(weaponName), Tools.toRawText(prefix + weaponName));
        // Grade 15 and up gets weaponp, 7 to 14 gets weaponb, and lower grades keep no power glow.
        int grade = this.getWeaponGrade();
        if(grade >=   15) {
          this.weaponPowerEffect = cache.getPictureFromRes(Tools.toPlainText("weaponp"), Tools.toRawText("wpeffect"));
        } else if(grade >=   7) {
          this.weaponPowerEffect = cache.getPictureFromRes(Tools.toPlainText("weaponb"), Tools.toRawText("wpeffect"));
        }
      }

    }
  }

  /**
   * Loads the colored weapon effect layer. It needs no ride level, a positive weapon id and a
   * positive effect type; otherwise the layer stays null.
   */
  public void loadWeaponEffect() {
    if(this.getRideLevel() >  0) {
      this.weaponEffectSprite = null;
    } else {
      PictureCache cache = PictureCache.getInstance();
      int weaponId = this.getWeaponEquipId();
      this.weaponEffectSprite = null;
      if(weaponId >  0) {
        ItemDef weaponItem = ItemManager.getInstance().getItem(weaponId);
        int effectType = this.getWeaponEffectType();
        if(effectType >  0) {
          String base;
          String effectName;
          // Types 1 to 4 map to _b, _g, _y and _p; any other positive type falls back to _b.
          switch(effectType) {
            case  1:
              base =  "weff";
              effectName = base + "_b";
              break;
            case  2:
              base =  "weff";
              effectName = base + "_g";
              break;
            case  3:
              base =  "weff";
              effectName = base + "_y";
              break;
            case  4:
              base =  "weff";
              effectName = base + "_p";
              break;
            default:
              base =  "weff";
              effectName = base + "_b";
          }

          int shape = this.getBodyShape();
          // Body shapes 2 and 4 use the _42 variant of the effect.
          if(shape == 2 || shape == 4) {
            Tools.debugLog("player load we, use 42 png ");
            effectName = effectName + "_42";
          }

          // The second name starts from gender, adds a short pet tag under the same ride rules,
          // with cala_ rather than calabash_, then the weapon value. Example: a male on foot with
          // type 3, shape 4 and value 12 gives weff_y_42 and weff_m_12.
          StringBuffer buffer = new StringBuffer(this.female?"weff_f_":"weff_m_");
          if(this.isRiding() && MainCanvas.isWideLayout) {
            if(this.petId ==  100) {
              buffer.append("cala_");
            } else if(this.petId ==  101) {
              buffer.append("wolf_");
            } else if(this.petId ==  102) {
              buffer.append("kylin_");
            } else if(this.petId ==  103) {
              buffer.append("phnx_");
            }
          } else if(this.isRiding() && !MainCanvas.isWideLayout && this.playerId == GameEngine.getPlayer().playerId) {
            if(this.petId ==  100) {
              buffer.append("cala_");
            } else if(this.petId ==  101) {
              buffer.append("wolf_");
            } else if(this.petId ==  102) {
              buffer.append("kylin_");
            } else if(this.petId ==  103) {
              buffer.append("phnx_");
            }
          }

          buffer.append(weaponItem.value);
          // Unlike the other loaders, these names skip Tools.toPlainText and Tools.toRawText.
          this.weaponEffectSprite = cache.getPictureFromRes(effectName, buffer.toString());
        }
      }

    }
  }

  public abstract int getWeaponEffectType();

  /**
   * Values 1, 2 and 3 pick the _40, _70 and _90 phoenix forms in loadPetAnim, and any positive
   * value clears the body, wing and weapon layers.
   */
  public abstract int getRideLevel();

  /**
   * Reloads weapon sprites, then refreshes the body, pet and weapon layers; petSprite is refreshed
   * without the isRiding check used in releaseBodySprites. The weapon effect is left to
   * releaseWeaponEffect.
   */
  public void releaseWeaponSprites() {
    this.loadWeaponSprites();
    if(this.shadowSprite != null) {
      this.shadowSprite.refresh();
    }

    if(this.bodySprite != null) {
      this.bodySprite.refresh();
    }

    if(this.wingSprite != null) {
      this.wingSprite.refresh();
    }

    if(this.weaponSprite != null) {
      this.weaponSprite.refresh();
    }

    if(this.petSprite != null) {
      this.petSprite.refresh();
    }

    if(this.petArmorSprite != null) {
      this.petArmorSprite.refresh();
    }

  }

  /**
   * Size becomes the smallest baseSize among this entity and members 1 onward of a linked chain;
   * for example, its own 32 with a follower at 24 gives 24. Without a linked chain it is just
   * baseSize.
   */
  public void updateDrawSize() {
    this.size = this.baseSize;
    if(this.chain != null && this.linked) {
      for(int index =  1; index < this.chain.count; ++index) {
        // keep the smallest size in the chain
        if(this.size > this.chain.members[index].baseSize) {
          this.size = this.chain.members[index].baseSize;
        }
      }
    }

  }

  public abstract int getBodyType();

  public abstract int getWeaponType();

  public abstract int getArmorEquipId();

  public abstract int getArmorTier();

  /**
   * moveSteps holds the direction of a running move, so any positive value means moving.
   */
  public boolean isMoving() {
    return this.moveSteps >  0;
  }

  /**
   * Both -1 from the constructor and 0 count as not riding.
   */
  public boolean isRiding() {
    return this.petId >  0;
  }

  /**
   * Clears the shared chain for all members before dropping the reference, then drops the nickname
   * arrays.
   */
  public void dispose() {
    if(this.chain != null) {
      this.chain.clear();
      this.chain = null;
    }

    this.nickNames = null;
    this.nickTypes = null;
    this.altNames = null;
  }

  public void setActionState(int state) {
    this.actionState = (byte)state;
  }

  /**
   * Moves toward a pixel target one axis per call, X first, through moveStep, so it may queue.
   * Example: tile 3 with offset 8 is 104; a target of 96 gives moveStep(4, 8). When already there
   * it refreshes the snapshot so the next follower aims at the current spot.
   */
  public void moveTo(int targetX, int targetY) {
    int currentX = this.tileX *   16 *  2 + this.offsetX;
    int currentY = this.tileY *   16 *  2 + this.offsetY;
    if(currentX > targetX) {
      this.moveStep(4, currentX - targetX);
    } else if(currentX < targetX) {
      this.moveStep(6, targetX - currentX);
    } else if(currentY > targetY) {
      this.moveStep(2, currentY - targetY);
    } else if(currentY < targetY) {
      this.moveStep(8, targetY - currentY);
    } else {
      this.prevTileX = this.tileX;
      this.prevTileY = this.tileY;
      this.prevOffsetX = this.offsetX;
      this.prevOffsetY = this.offsetY;
    }

  }

  /**
   * Teleports only for a different cell, so a same-cell call keeps the offset, the direction and
   * any queued moves.
   */
  public void moveToCell(int cellX, int cellY, int dir) {
    if(this.tileX != cellX || this.tileY != cellY) {
      this.teleport(cellX, cellY, dir);
    }

  }

  /**
   * baseSize becomes 4 * scale, for example scale 8 gives 32, and the draw size is recomputed at
   * once.
   */
  public void setRideInfo(int petId, int rideEquipId, int rideArmorLevel, int scale) {
    this.petId = petId;
    this.rideEquipId = rideEquipId;
    this.rideArmorLevel = rideArmorLevel;
    this.baseSize = 4 * scale;
    this.updateDrawSize();
  }

  /**
   * Restarts the 10-second display window used by drawChat.
   */
  public void showChat(String text) {
    this.chatText = text;
    this.chatTime = System.currentTimeMillis();
  }

  /**
   * Badge level N shows frame N - 1, drawn 12 pixels below y, and the sprite loads on first use.
   * Returns false when the level is 0 or less or the sprite is still null.
   */
  public boolean drawBadge(Graphics g, int x, int y) {
    boolean shown = true;
    int badgeY = y +   12;
    int level = this.getBadgeLevel();
    if(level >  0) {
      if(this.badgeSprite == null) {
        this.badgeSprite = PictureCache.getInstance().getPictureFromRes("badge", "badge");
      }

      if(this.badgeSprite != null) {
        this.badgeSprite.drawFrame(g, level -  1, x, badgeY, true,  0);
        return shown;
      }
    }

    shown = false;
    return shown;
  }

  /**
   * Compares player ids across every member, the leader included; without a chain it returns
   * false.
   */
  public boolean containsPlayer(PlayerEntity other) {
    boolean found = false;
    if(this.chain != null) {
      for(int index =  0; index < this.chain.count; ++index) {
        if(this.chain.members[index].playerId == other.playerId) {
          found = true;
          break;
        }
      }
    }

    return found;
  }

  public int getId() {
    return this.playerId;
  }

  /**
   * A negative index clears the nickname; otherwise nickNames must hold that index.
   */
  public void setNickIndex(int index) {
    if(index <  0) {
      this.nickName = null;
    } else {
      this.nickName = this.nickNames[index];
    }

  }

  /**
   * Cell version of moveTo: the whole tile gap times 32 pixels on one axis, X first, applied at
   * once through startOffsetMove without queuing. The same cell does nothing.
   */
  public void moveTowardsCell(int cellX, int cellY) {
    if(this.tileX > cellX) {
      this.startOffsetMove(4, (this.tileX - cellX) *   16 *  2);
    } else if(this.tileX < cellX) {
      this.startOffsetMove(6, (cellX - this.tileX) *   16 *  2);
    } else if(this.tileY > cellY) {
      this.startOffsetMove(2, (this.tileY - cellY) *   16 *  2);
    } else if(this.tileY < cellY) {
      this.startOffsetMove(8, (cellY - this.tileY) *   16 *  2);
    }

  }

  /**
   * Places the entity on a cell with zero offset and drops its active and queued moves; followers
   * are not touched, unlike teleport.
   */
  public void setPosition(int cellX, int cellY, int dir) {
    this.tileX = (byte)cellX;
    this.tileY = (byte)cellY;
    this.direction = (byte)dir;
    this.resetMoves();
  }

  /**
   * Draws a speech bubble above the character while chat text exists, then removes the text once
   * it is older than 10 seconds.
   */
  public void drawChat(Graphics g, int x, int y) {
    if(this.chatText != null) {
      // The text width gets 4 pixels of padding; anything wider than 200 is capped at 200 and laid
      // out on two lines.
      int width = Tools.stringWidth(this.chatText) +  4;
      int lines;
      if(width >  200) {
        width =  200;
        lines =  2;
      } else {
        lines =  1;
      }

      // Centered on x, then pushed inside the screen: width 100 at x 30 starts at -20 and is
      // clamped to 0.
      int left = x - width /  2;
      if(left <  0) {
        left =  0;
      }

      if(left + width > MainCanvas.screenWidth) {
        left = MainCanvas.screenWidth - width;
      }

      int boxHeight = Tools.rowHeight * lines;
      // The box sits 70 pixels above y and rises by one line height plus 2 for a second line.
      int top = y -  70 - (lines -  1) * (Tools.getLineHeight() +  2);
      g.setColor(130, 130, 130);
      g.drawRect(left, top, width, boxHeight);
      // 16777215 is 0xFFFFFF, white, so the bubble is a white box inside a grey border.
      g.setColor(16777215);
      g.fillRect(left +  1, top +  1, width -  1, boxHeight -  1);
      if(this.digitImage == null) {
        this.digitImage = ImageLoader.getInstance().loadImage("/res/pic/digit.png");
      }

      // A small clipped piece of digit.png is drawn just under the box at x - 2.
      Tools.drawImageClipped(g, this.digitImage,  79, 22,  5,  4, x -  2, top + lines * Tools.rowHeight);
      g.setColor(0);
      Tools.drawPlainText(g, this.chatText, left, top +  2, width +  4,  0, Tools.getLineHeight());
      // Expiry is checked after drawing, so the last frame still shows the text.
      if(System.currentTimeMillis() - this.chatTime >   10000L) {
        this.chatText = null;
      }
    }

  }

  /**
   * Uses this entity's own chain, so it must already have one, for example from createChain. The
   * new member is snapped to the leader's cell before it joins.
   */
  public void attachTo(PlayerEntity member) {
    member.setPosition(this.chain.members[0].tileX, this.chain.members[0].tileY, this.chain.members[0].direction);
    this.chain.add(member);
  }

  public void setStateCode(int code) {
    this.stateCode = (short)code;
  }

  /**
   * Starts at once only when no move is running and the queue is empty; otherwise the move is
   * queued so order is kept.
   */
  public void moveStep(int dir, int distance) {
    if(this.moveSteps <=  0 && this.queueTail == this.queueHead) {
      this.startMove(dir, distance);
    } else {
      this.enqueueMove(dir, distance);
    }

  }

  /**
   * Unlike setPosition, linked followers jump to the same cell and direction as well.
   */
  public void teleport(int cellX, int cellY, int dir) {
    this.tileX = (byte)cellX;
    this.tileY = (byte)cellY;
    this.direction = (byte)dir;
    this.resetMoves();
    if(this.chain != null && this.linked) {
      for(int index =  1; index < this.chain.count; ++index) {
        this.chain.members[index].setPosition(cellX, cellY, dir);
      }
    }

  }

  /**
   * Draws only the character layers with frame 5, which an idle entity shows as body frame 1.
   */
  public void drawAt(Graphics g, int x, int y) {
    this.drawCharacterLayers(g,  5, x, y);
  }

  public abstract boolean isWedding();

  /**
   * Applies the full distance at once, without startMove's half-step split and without touching
   * moveSteps, so isMoving does not change.
   */
  public void startOffsetMove(int dir, int distance) {
    this.prevTileX = this.tileX;
    this.prevTileY = this.tileY;
    this.prevOffsetX = this.offsetX;
    this.prevOffsetY = this.offsetY;
    this.direction = (byte)dir;
    this.shiftOffset(dir, distance);
    if(this.chain != null && this.linked) {
      for(int index =  1; index < this.chain.count; ++index) {
        // Only followers with chainIndex 0 move; each heads cell by cell for the previous member's
        // snapshot cell.
        if(this.chain.members[index].chainIndex ==  0) {
          byte leaderX = this.chain.members[index -  1].prevTileX;
          byte leaderY = this.chain.members[index -  1].prevTileY;
          this.chain.members[index].moveTowardsCell(leaderX, leaderY);
        }
      }
    }

  }

  /**
   * Draws mount and rider for one frame at (x, y). The mount type comes from getBodyType but is
   * dropped for chain members and, outside scrolling, for other players on a map. Mount sprites
   * load once, sizes and rider offsets depend on type and direction, and the mount is painted
   * behind the rider for direction 8 and in front otherwise.
   */
  public void draw(Graphics g, int x, int y) {
    int mountY = 0;
    int mountWidth = 0;
    int mountHeight = 0;
    Stats mount = null;
    int transform =  0;
    int mountType = this.getBodyType();
    if(this.hasChain() || !MainCanvas.isScrolling && this.map != null && this.playerId != GameEngine.getPlayer().playerId) {
      mountType =  0;
    }

    int mountX = 0;
    if(mountType != 0) {
      // findItemTypeById can give null stats; every later use checks mount for null first.
      mount = this.map.findItemTypeById(mountType);
      if(mount != null && mount.isValid()) {
        // Sprites load only while mountBodySprite is null; once set, these branches are skipped.
        if(this.mountBodySprite == null) {
          // Generic mounts use btm plus the mount value for both names.
          if(mountType !=  100 && mountType !=  101 && mountType !=  102 && mountType !=  103) {
            Tools.debugLog("--- player draw m_apetShadow !");
            this.rideShadowSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
            this.mountBodySprite = PictureCache.getInstance().getPictureFromRes("btm" + mount.getValue(), "btm" + mount.getValue());
          } else {
            String petName =  "";
            if(mountType ==  100) {
              petName = "r_calabash";
            } else if(mountType ==  101) {
              petName = "r_wolf";
            } else if(mountType ==  102) {
              petName = "r_kylin";
            } else if(mountType ==  103) {
              petName = "r_phnx";
            }

            this.rideShadowSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
            // Phoenix mount: with armor tier 5 or more, item levels 40 to 69, 70 to 89 and 90 up
            // pick the _40, _70 and _90 body with matching effect and light; anything else uses
            // plain r_phnx and clears both.
            if(mountType ==  103) {
              String suffix = null;
              String bodyName;
              if(this.getArmorTier() >=  5) {
                ItemDef armorItem = ItemManager.getInstance().getItem(this.getArmorEquipId());
                if(armorItem.level <  40) {
                  bodyName = "r_phnx";
                } else if(armorItem.level >=  40 && armorItem.level <  70) {
                  bodyName = petName + "_40";
                  suffix = "_40";
                } else if(armorItem.level >=  70 && armorItem.level <  90) {
                  bodyName = petName + "_70";
                  suffix = "_70";
                } else if(armorItem.level >=  90) {
                  bodyName = petName + "_90";
                  suffix = "_90";
                } else {
                  bodyName = "r_phnx";
                }
              } else {
                bodyName = "r_phnx";
              }

              this.mountBodySprite = PictureCache.getInstance().getPictureFromRes(bodyName, petName);
              if(suffix != null) {
                this.phenixEffect = PictureCache.getInstance().getPictureFromRes("phenixEff" + suffix, "phenixEff");
                this.phenixLight = PictureCache.getInstance().getPictureFromRes("phenixLight" + suffix, "phenixLight");
              } else {
                this.phenixEffect = null;
                this.phenixLight = null;
              }
            } else {
              this.mountBodySprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText(petName), Tools.toRawText(petName));
              // Other named pets get a leather overlay at item level 40 to 69 or armour at 70 up,
              // ending _n under tier 3, _b under 5 and _g otherwise; tier 4 at level 75 on pet 101
              // gives r_wolf_armour_b.
              if(this.getArmorEquipId() >  0) {
                ItemDef armorItem = ItemManager.getInstance().getItem(this.getArmorEquipId());
                if(armorItem.level >=  40) {
                  String armorBase = armorItem.level >=  70?petName + "_armour":petName + "_leather";
                  String armorName = this.getArmorTier() <  3?armorBase + "_n":(this.getArmorTier() <  5?armorBase + "_b":armorBase + "_g");
                  this.armorSprite = PictureCache.getInstance().getPictureFromRes(Tools.toPlainText(armorName), Tools.toRawText(armorBase));
                }
              }
            }
          }

          // Weapon types 4 and 5 add the weaponb or weaponp glow drawn with the mount.
          if(this.getWeaponType() ==  4) {
            this.weaponFxSprite = PictureCache.getInstance().getPictureFromRes("weaponb", "wpeffect");
          } else if(this.getWeaponType() ==  5) {
            this.weaponFxSprite = PictureCache.getInstance().getPictureFromRes("weaponp", "wpeffect");
          }
        }

        // Fixed boxes for the named mounts, wider for pets 101 and 102 facing 2 or 8 and largest
        // for pet 103 in those directions.
        if(mountType ==  100) {
          mountWidth =   64;
          mountHeight =   64;
        } else if(mountType ==  101) {
          if(this.direction !=  2 && this.direction !=  8) {
            mountWidth =   60;
            mountHeight =   60;
          } else {
            mountWidth =   70;
            mountHeight =   70;
          }
        } else if(mountType ==  102) {
          if(this.direction !=  2 && this.direction !=  8) {
            mountWidth =   80;
            mountHeight =   80;
          } else {
            mountWidth =   100;
            mountHeight =   100;
          }
        } else if(mountType ==  103) {
          if(this.direction ==  2) {
            mountWidth =   130;
            mountHeight =   130;
          } else if(this.direction ==  8) {
            mountWidth =   116;
            mountHeight =   116;
          } else {
            mountWidth =   60;
            mountHeight =   64;
          }
        } else if(this.mountBodySprite != null) {
          mountWidth = this.mountBodySprite.getWidth();
          mountHeight = this.mountBodySprite.getHeight();
        } else {
          mountWidth =   40;
          mountHeight =   70;
        }
      } else if(this.bodyImage == null && mount != null) {
        this.bodyImage = ImageLoader.getInstance().loadImage("/res/pic/btm" + mount.getValue() + ".png");
        if(this.getWeaponType() ==  4) {
          this.weaponFxSprite = PictureCache.getInstance().getPictureFromRes("weaponb", "wpeffect");
        } else if(this.getWeaponType() ==  5) {
          this.weaponFxSprite = PictureCache.getInstance().getPictureFromRes("weaponp", "wpeffect");
        }
      }

      // Rider offsets default to 42 and 48 and are replaced per pet and direction; other pets use
      // half their sprite size.
      int riderOffsetX =  42;
      int riderOffsetY =  48;
      if(this.isRiding()) {
        if(this.petId ==  100) {
          if(this.direction !=  2 && this.direction !=  8) {
            riderOffsetX =  40;
          } else {
            riderOffsetY =  40;
          }
        } else if(this.petId ==  101) {
          if(this.direction !=  2 && this.direction !=  8) {
            riderOffsetY = riderOffsetX =  30;
          } else {
            riderOffsetY =  60;
          }
        } else if(this.petId ==  102) {
          if(this.direction !=  2 && this.direction !=  8) {
            riderOffsetY = riderOffsetX =  40;
          } else {
            riderOffsetY =  60;
          }
        } else if(this.petId ==  103) {
          if(this.direction ==  2) {
            riderOffsetY = riderOffsetX =  65;
          } else if(this.direction ==  8) {
            riderOffsetY = riderOffsetX =  58;
          } else {
            riderOffsetX =  30;
            riderOffsetY =  32;
          }
        } else if(this.petSprite != null) {
          riderOffsetX = this.petSprite.getWidth() /  2;
          riderOffsetY = this.petSprite.getHeight() /  2;
        }
      }

      if(mount == null) {
        // No stats for this mount type, so there is nothing to place.
      } else if(this.direction ==  2) {
        if(mount.isValid()) {
          mountY = y + mountHeight /  2 + mountHeight /  4;
          this.drawX = x;
          if(mountType == 103) {
            this.drawY = mountY - mountHeight /  2 - mountHeight /  4;
            mountX = x;
          } else if(mountType == 100 || mountType == 101 || mountType == 102) {
            this.drawY = mountY - mountHeight /  2 - mountHeight /  4;
            mountX = x;
          } else {
            this.drawY = mountY - mountHeight;
            mountX = x;
          }
        } else {
          mountX = x - mountWidth /  2;
          mountY = y - mountHeight /  2;
          this.drawX = mountX + mountWidth /  2;
          this.drawY = mountY;
        }
      } else if(this.direction ==  4) {
        // Example for direction 4 riding pet 101 on type 101: width 60 and offset 30 give mountX =
        // x + 30 + 30 + 30 = x + 90 and drawY = y - 76.
        if(mount.isValid()) {
          mountX = x + riderOffsetX + mountWidth /  2;
          if(mountType == 103 || mountType == 102 || mountType == 101 || mountType == 100) {
            mountX += riderOffsetX;
          }

          this.drawX = mountX;
          if(mountType == 103) {
            this.drawY = y - mountHeight -  32;
            mountY = y;
          } else if(mountType == 101) {
            this.drawY = y - mountHeight -  16;
            mountY = y;
          } else {
            this.drawY = y - mountHeight;
            mountY = y;
          }
        } else {
          mountX = x + riderOffsetX;
          mountY = y - mountHeight;
          this.drawX = mountX + mountWidth /  2;
          this.drawY = mountY -  6;
        }

        // Only direction 4 passes transform 2 to the mount painters.
        transform =  2;
      } else if(this.direction ==  6) {
        // Mirror of direction 4: with the same pet 101 numbers mountX = x - 90 and drawY = y - 76,
        // with transform left at 0.
        if(mount.isValid()) {
          mountX = x - riderOffsetX - mountWidth /  2;
          if(mountType == 103 || mountType == 102 || mountType == 101 || mountType == 100) {
            mountX -= riderOffsetX;
          }

          this.drawX = mountX;
          if(mountType == 103) {
            this.drawY = y - mountHeight -  32;
            mountY = y;
          } else if(mountType == 101) {
            this.drawY = y - mountHeight -  16;
            mountY = y;
          } else {
            this.drawY = y - mountHeight;
            mountY = y;
          }
        } else {
          mountX = x - riderOffsetX - mountWidth;
          mountY = y - mountHeight;
          this.drawX = mountX + mountWidth /  2;
          this.drawY = mountY -  6;
        }
      } else if(this.direction ==  8) {
        if(mount.isValid()) {
          // Both branches lift the mount by twice the rider Y offset; unmounted types under 100
          // move back down by a third of the height.
          if(this.isRiding()) {
            mountY = y - riderOffsetY *  2;
          } else {
            mountY = y - riderOffsetY *  2;
            if(mountType < 100) {
              mountY += mountHeight /  3;
            }
          }

          if(mountType == 103) {
            mountY -= mountHeight /  4;
          }

          this.drawX = x;
          if(mountType == 100) {
            this.drawY = mountY - mountHeight /  2;
            mountX = x;
          } else if(mountType == 101) {
            this.drawY = mountY - mountHeight /  2 - mountHeight /  4;
            mountX = x;
          } else if(mountType == 102) {
            this.drawY = mountY - mountHeight /  2;
            mountX = x;
          } else if(mountType == 103) {
            this.drawY = mountY - mountHeight /  4;
            mountX = x;
          } else {
            this.drawY = mountY - mountHeight;
            mountX = x;
          }
        } else {
          mountX = x - mountWidth /  2;
          if(this.isRiding()) {
            mountY = y - riderOffsetY *  2 - mountHeight /  2;
          } else {
            mountY = y - riderOffsetY *  2 - mountHeight;
          }

          this.drawX = mountX + mountWidth /  2;
          this.drawY = mountY -  6;
        }
      }
    }

    this.facing =  0;
    if(this.direction ==  2) {
      this.facing =  4;
    } else if(this.direction ==  8) {
      this.facing =  5;
    } else if(this.direction ==  4) {
      this.facing =  6;
    } else if(this.direction ==  6) {
      this.facing =  7;
    } else {
      // Any other direction is rewritten as 5 and facing stays 0.
      this.direction =  5;
    }

    if(mountType !=  0 && this.direction ==  8 && mount != null) {
      int mountFrame = this.facing;
      // Idle mounts use facing - 4; here type 103 keeps the walking frame only when the rider's
      // petId is also 103.
      if(this.moveSteps <=  0) {
        if(mountType ==  103) {
          if(!this.isRiding()) {
            mountFrame = this.facing -  4;
          } else if(mountType != 103 || this.petId != 103) {
            mountFrame = this.facing -  4;
          }
        } else {
          mountFrame = this.facing -  4;
        }
      }

      this.drawMountLayers(g, mountFrame, mount, mountType, mountX, mountY, mountWidth, mountHeight, transform);
    }

    // The character goes between the two mount passes, so direction 8 puts the mount behind it and
    // the others in front.
    this.drawCharacterLayers(g, this.facing, x, y);
    if(mountType !=  0 && this.direction !=  8 && mount != null) {
      int mountFrame = this.facing;
      // In this pass type 103 keeps the walking frame whenever the entity is riding, whatever its
      // petId.
      if(this.moveSteps <=  0) {
        if(mountType ==  103) {
          if(!this.isRiding()) {
            mountFrame = this.facing -  4;
          } else if(mountType != 103) {
            mountFrame = this.facing -  4;
          }
        } else {
          mountFrame = this.facing -  4;
        }
      }

      this.drawMountLayersAlt(g, mountFrame, mount, mountType, mountX, mountY, mountWidth, mountHeight, transform);
    }

  }

  public abstract boolean hasWing();

  public abstract int getArmorId();

  public abstract int getWeaponEquipId();

  /**
   * Shapes 2 and 4 switch the weapon effect to its _42 art, and shapes 0, 1, 2, 4 and 5 steer
   * isFrontLayer.
   */
  public abstract int getBodyShape();

  public abstract int getWeaponGrade();

  public int getBadgeLevel() {
    return this.badgeCount;
  }

  /**
   * Picks the first nickname whose type is 2; with no such entry nickName keeps its old value, and
   * a null type list clears it.
   */
  public void updateNickname() {
    if(this.nickTypes != null) {
      for(int index =  0; index < this.nickTypes.length; ++index) {
        if(this.nickTypes[index] ==  2) {
          this.nickName = this.nickNames[index];
          Tools.debugLog("player init Nick = " + this.nickName);
          break;
        }
      }

    } else {
      this.nickName = null;
    }
  }

  /**
   * Advances the active move: the first call after startMove applies the remaining half, and the
   * next call ends the move by zeroing moveSteps. Example: distance 32 shifts 16 at start and 16
   * here, then ends. Always returns true.
   */
  public final boolean stepOnce() {
    if(this.pendingSteps ==  0) {
      this.moveSteps =  0;
    } else {
      this.shiftOffset(this.moveSteps, this.pendingSteps);
      this.pendingSteps =  0;
    }

    return true;
  }

  /**
   * Finishes everything at once: runs the active moves of this entity and its linked followers to
   * their end, then drains the queue through startOffsetMove so each queued distance is applied
   * whole.
   */
  public void flushMoves() {
    Tools.debugLog("player Jump ");

    while(this.moveSteps >  0) {
      this.stepOnce();
    }

    if(this.chain != null && this.linked) {
      for(int index =  1; index < this.chain.count; ++index) {
        while(this.chain.members[index].moveSteps >  0) {
          this.chain.members[index].stepOnce();
        }
      }
    }

    while(this.queueTail != this.queueHead) {
      // Java evaluates arguments left to right, so the first poll reads the direction and the
      // second the distance.
      this.startOffsetMove((byte)this.pollQueueByte(), this.pollQueueByte());
    }

  }

  /**
   * Starts the next queued move only after the current one has ended; an empty queue yields
   * direction 0 and nothing starts.
   */
  public void tryNextMove() {
    if(this.moveSteps <=  0) {
      int dir = this.pollQueueByte();
      if(dir !=  0) {
        this.startMove(dir, this.pollQueueByte());
      }
    }

  }

  /**
   * Member 0 of the chain, or null when there is none.
   */
  public PlayerEntity getLeader() {
    return this.chain != null?this.chain.members[0]:null;
  }

  /**
   * Makes this entity member 0 of a new linked chain; it does nothing if a chain already exists.
   */
  public void createChain() {
    if(this.chain == null) {
      this.chain = new PlayerChain();
      this.chain.add(this);
      this.linked = true;
      this.chainIndex = 0;
    }

  }

  /** A fresh team led by this entity: the old followers are let go first. */
  public void clearMembers() {
    this.unlinkAll();
    this.createChain();
  }

  /**
   * Leaves the team: the leader finishes all its moves, this entity snaps to the leader's cell,
   * leaves the shared list and recomputes its own size.
   */
  public void breakChain() {
    if(this.chain != null) {
      this.chain.members[0].flushMoves();
      this.setPosition(this.chain.members[0].tileX, this.chain.members[0].tileY, this.chain.members[0].direction);
      this.chain.remove(this);
      this.chain = null;
      this.chainIndex = 0;
      this.updateDrawSize();
    }

  }

  /**
   * Empties the move queue and zeroes the in-cell offset, so the position snaps to the cell's
   * corner.
   */
  public void resetMoves() {
    this.moveSteps =  0;
    this.queueHead = this.queueTail =  0;
    this.offsetY = this.offsetX =  0;
  }

  /**
   * Dissolves the team from any member. linked and chainIndex are reset first, so even a chainless
   * entity ends unlinked; then the leader finishes its moves and each follower loses its chain and
   * is placed on the leader's cell.
   */
  public void unlinkAll() {
    this.chainIndex = 0;
    this.linked = false;
    if(this.chain == null || this.chain.members == null) {
      return;
    }

    this.chain.members[0].flushMoves();
    this.chain.members[0].chainIndex = 0;

    for(int index =  1; index < this.chain.count; ++index) {
      this.chain.members[index].chainIndex = 0;
      this.chain.members[index].chain = null;
      if(this.chain.members[index] != null) {
        this.chain.members[index].setPosition(this.chain.members[0].tileX, this.chain.members[0].tileY, this.chain.members[0].direction);
      }
    }

    this.chain = null;
    this.updateDrawSize();
  }

  public boolean isLinked() {
    return this.linked;
  }

  public boolean hasChain() {
    return this.chain != null;
  }

  /**
   * Reloads every layer in order: pet and shadow, body and wing, weapon, weapon effect, then badge
   * and naming rank.
   */
  public void refreshAll() {
    this.loadPetAnim();
    this.loadBodySprites();
    this.loadWeaponSprites();
    this.loadWeaponEffect();
    this.loadNamingRank();
  }

  /**
   * Loads the badge when the badge level is positive. Naming type 1 loads a looping rank animation
   * from frame 0; other positive types keep the current sprite, and 0 or less drops it.
   */
  public void loadNamingRank() {
    if(this.getBadgeLevel() >  0) {
      this.badgeSprite = PictureCache.getInstance().getPictureFromRes("badge", "badge");
    }

    if(this.namingType >  0) {
      switch(this.namingType) {
      case  1:
        this.namingRankSprite = new Widget();
        // The new Widget is replaced at once by the cache result, and the null check covers a null
        // return.
        this.namingRankSprite = PictureCache.getInstance().getPictureFromRes("naming", "namingRank");
        if(this.namingRankSprite != null) {
          this.namingRankSprite.setFrame( 0);
          this.namingRankSprite.setLoop(true);
        }
        break;
      default:
        break;
      }
    } else if(this.namingRankSprite != null) {
      this.namingRankSprite = null;
    }

  }

  /**
   * Loads shadow and pet layers for the current ride. A positive ride level picks a phoenix form;
   * otherwise a ridden pet loads only on the wide layout or for the local player, and every other
   * case gets the plain shadow.
   */
  public void loadPetAnim() {
    String phenixSuffix = null;
    PictureCache cache = PictureCache.getInstance();
    Tools.debugLog("player loadPAnim , id  =  " + this.playerId + ", m_ridePetId = " + this.petId);
    int rideLevel = this.getRideLevel();
    if(rideLevel >  0) {
      this.shadowSprite = cache.getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
      String suffix;
      String petName;
      // Levels 1, 2 and 3 map to _40, _70 and _90; higher levels use plain r_phnx and keep
      // whatever effect and light were loaded before.
      if(rideLevel ==  1) {
        petName = "r_phnx" + "_40";
        suffix = "_40";
      } else if(rideLevel ==  2) {
        petName = "r_phnx" + "_70";
        suffix = "_70";
      } else if(rideLevel ==  3) {
        petName = "r_phnx" + "_90";
        suffix = "_90";
      } else {
        suffix = null;
        petName = "r_phnx";
      }

      this.petSprite = cache.getPictureFromRes(petName, "r_phnx");
      if(suffix != null) {
        this.petPhenixEffect = cache.getPictureFromRes("phenixEff" + suffix, "phenixEff");
        this.petPhenixLight = cache.getPictureFromRes("phenixLight" + suffix, "phenixLight");
      }

      this.petArmorSprite = null;
    } else if(this.isRiding() &&  (!this.isRiding() || MainCanvas.isWideLayout || this.playerId == GameEngine.getPlayer().playerId)) {
      Tools.debugLog("player loadPAnim , id  =  " + this.playerId + ", m_ridePetId = " + this.petId);
      if(this.female) {
      }

      String prefix;
      if(this.isRiding()) {
        // The prefix is always r here, since this branch requires riding.
        prefix = "r";
      } else {
        prefix =  "";
      }

      if(this.petId ==  103) {
        String baseName = prefix + "_phnx";
        this.shadowSprite = cache.getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
        this.petArmorSprite = null;
        this.petPhenixEffect = null;
        this.petPhenixLight = null;
        String spriteName;
        // Upgraded phoenix art needs MainCanvas.isAnimating or the local player, a ride item, and
        // a ride armor level of 5 or more; the item level then picks _40, _70 or _90 as in draw.
        if((MainCanvas.isAnimating || this.playerId == GameEngine.getPlayer().playerId)  &&  this.rideEquipId >  0 &&  this.rideArmorLevel >=   5) {
          ItemDef armorItem = ItemManager.getInstance().getItem(this.rideEquipId);
          if(armorItem.level >=  40) {
            if(armorItem.level >=  40 && armorItem.level <  70) {
              spriteName = baseName + "_40";
              phenixSuffix = "_40";
            } else if(armorItem.level >=  70 && armorItem.level <  90) {
              spriteName = baseName + "_70";
              phenixSuffix = "_70";
            } else if(armorItem.level >=  90) {
              spriteName = baseName + "_90";
              phenixSuffix = "_90";
            } else {
              spriteName = baseName;
            }
          } else {
            spriteName = baseName;
          }
        } else {
          spriteName = baseName;
        }

        this.petSprite = cache.getPictureFromRes(spriteName, baseName);
        if(phenixSuffix != null) {
          Tools.debugLog("m_phenixLightii : phenixLight" + phenixSuffix + ", m_phenixLightaa phenixLight");
          this.petPhenixEffect = cache.getPictureFromRes("phenixEff" + phenixSuffix, "phenixEff");
          this.petPhenixLight = cache.getPictureFromRes("phenixLight" + phenixSuffix, "phenixLight");
        }
      } else {
        // Unknown pet ids leave the prefix as r, which gives names such as r_shadow.
        if(this.petId ==  100) {
          prefix = prefix + "_calabash";
        } else if(this.petId ==  101) {
          prefix = prefix + "_wolf";
        } else if(this.petId ==  102) {
          prefix = prefix + "_kylin";
        }

        this.shadowSprite = cache.getPictureFromRes(Tools.toPlainText(prefix + "_shadow"), Tools.toRawText(prefix + "_shadow"));
        this.petSprite = cache.getPictureFromRes(Tools.toPlainText(prefix), Tools.toRawText(prefix));
        this.petArmorSprite = null;
        this.petPhenixEffect = null;
        this.petPhenixLight = null;
        Tools.debugLog("player loadPAnim , id  =  " + this.playerId + ", m_ridePetId = " + this.petId + ", m_rideEquipId = " + this.rideEquipId);
        // Example: pet 102 with item level 55 and ride armor level 4 loads r_kylin_leather_b.
        if((MainCanvas.isAnimating ||this.playerId == GameEngine.getPlayer().playerId) && this.rideEquipId > 0) {
          ItemDef armorItem = ItemManager.getInstance().getItem(this.rideEquipId);
          Tools.debugLog("player loadPAnim , id  =  " + this.playerId + ", m_ridePetId = " + this.petId + ", m_rideEquipId = " + this.rideEquipId + ", level = " + armorItem.level);
          if(armorItem.level >=  40) {
            String armorBase;
            if(armorItem.level < 70) {
              armorBase = prefix + "_leather";
            } else {
              armorBase = prefix + "_armour";
            }

            String armorName;
            if(this.rideArmorLevel < 3) {
              armorName = armorBase + "_n";
            } else if(this.rideArmorLevel < 5) {
              armorName = armorBase + "_b";
            } else {
              armorName = armorBase + "_g";
            }

            Tools.debugLog("player loadPAnim , wolf_armor =  " + armorName);
            this.petArmorSprite = cache.getPictureFromRes(Tools.toPlainText(armorName), Tools.toRawText(armorBase));
          }
        }
      }
    } else {
      // Not riding, or another player on the narrow layout: only the plain shadow is loaded.
      this.shadowSprite = cache.getPictureFromRes(Tools.toPlainText("shadow"), Tools.toRawText("shadow"));
    }

  }

  /**
   * Reloads the pet layers, then refreshes each one that is non-null.
   */
  public void releasePetSprites() {
    this.loadPetAnim();
    if(this.shadowSprite != null) {
      this.shadowSprite.refresh();
    }

    if(this.petSprite != null) {
      this.petSprite.refresh();
    }

    if(this.petArmorSprite != null) {
      this.petArmorSprite.refresh();
    }

    if(this.petPhenixEffect != null) {
      this.petPhenixEffect.refresh();
    }

    if(this.petPhenixLight != null) {
      this.petPhenixLight.refresh();
    }

  }

  /**
   * Runs the four reload-and-refresh passes in order: weapon, pet, body, weapon effect.
   */
  public void releaseAllSprites() {
    this.releaseWeaponSprites();
    this.releasePetSprites();
    this.releaseBodySprites();
    this.releaseWeaponEffect();
  }

  /**
   * Reloads the weapon effect and refreshes it when one was loaded.
   */
  public void releaseWeaponEffect() {
    this.loadWeaponEffect();
    if(this.weaponEffectSprite != null) {
      this.weaponEffectSprite.refresh();
    }

  }
}
