package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Player: controls the player insect, firing, movement and power states
class Player extends Insect {
    int dx; // horizontal velocity for player
    int dy; // vertical velocity for player
    // Shot pool
    public static final int ENEMY_COUNT=24; // Number of shot sprites
    public static Insect[] enemies; // Shot entities
    // Fire / reload timing
    int fireCooldown=0;
    int tick=0;
    // Effect timers
    static int flashTimer = 0; // Frames the overlay sprite is drawn over the player
    // Direction offsets for walker shots, assigned round-robin
    int spreadIndex = 0;
    int[] spreadOffsets={0,-20,-40,-20,0,20,40,20};
    // Movement
    final int moveSpeed = 4 ;
    boolean autoFire = true ;
    int burstLeft = 3 ;
    // Health at the previous paint
    int lastEnergy ;
    // Shot kinds
    static final int KIND_NONE =0,
                   KIND_WALKER_A =1,
                   KIND_WALKER_B =2,
                   KIND_CRAWLER_A =3,
                   KIND_CRAWLER_B =4,
                   KIND_SPLITTER =5,
                   KIND_SPLIT_CHILD =6,
                   KIND_DIVER =7,
                   KIND_DIVER_CHILD =8 ;
    // Upgraded shot kind that each mode command selects, by command code
    static final int[] upgradedKinds={KIND_NONE,KIND_NONE,KIND_NONE,KIND_DIVER_CHILD,KIND_WALKER_B,KIND_SPLIT_CHILD,KIND_CRAWLER_B,KIND_NONE};
    // Power-up commands
    static final int CMD_SHIELD =0,         // show the overlay for a while
                   CMD_EXTRA_LIFE =1,       // award extra life
                   CMD_REFILL =2,           // full heal
                   CMD_MODE_A =3,           // switch to alternative firing patterns
                   CMD_MODE_B =4,
                   CMD_MODE_C =5,
                   CMD_MODE_D =6,
                   CMD_RAPID =7,            // extra homing shots
                   CMD_SCREEN_CLEAR =8 ;    // clear screen power
    // Fire modes and mode constants
    static final int KIND_HOMING =-1 ;
    static int mode = KIND_CRAWLER_A ,      // current shot kind
               fireMode = 0 ; // 0 normal, -1 extra homing shots
    int reserved;
    static int reloadDelay ; // Shot reload delay (driven by mode changes)
    //
    static int lives ; // remaining player lives
    static final int FULL_HEALTH = 128 ; // full health value
    int chargeMeter = 0 ; // hit counter that charges the screen clear
    boolean respawning = false ; // true while player is respawning
    // Alternating side toggle for diver child shots
    int sideToggle = 0 ;
    // Incoming power-up sequence counter
    int commandCounter=0;
    Insect screenClear; // the screen clear effect
    // Constructor
    public Player(Image image, int width, int height, int initialHealth, int offsetX, int offsetY) {
        super(image, width, height, initialHealth, offsetX, offsetY, 0);
        // reset() runs before the position and health are set, so those values are not
        // overwritten.
        reset(); // initialize shared Insect state
        posX=10;  // starting position
        posY=58;
        enemies=new Insect[ENEMY_COUNT]; // shot pool
        for (int slot = 0; slot < ENEMY_COUNT; slot++) {
            enemies[slot]=new Insect(image, 8, 8, 8, 32, 40, 0);
        }
        screenClear=new Insect(image, 21, 24, 0, 0, 0, 0);
        health=FULL_HEALTH; // player health 
        setBounds(0,3,width,7); // set collision bounds for the player
    }
    // Called when player dies: decrement lives and handle respawn state
    public void die() {
        // lives going below 0 means game over: paint then shows only the game-over text, and the
        // respawn walk-in switches the screen state.
        if (!InsectGame.cheatFlagB) lives--;
        InsectGame.showMessage(Assets.deathText); // show the death text
        health=FULL_HEALTH;
        respawning=true;
        posX = -16 ;             // start off screen and walk back in
        posY = 64 ;
        flashTimer = 100 ;
        // Drop one level of the current weapon
        if (fireMode != 0)
            fireMode = KIND_NONE;
        else if (mode %2 == 0)
            mode -- ;
    }
    // Main player update: movement, firing, enemy handling, collisions
    public void update(int dxInput, int dyInput, boolean firePressed) {
        ticks++;
        // Process timers: overlay effect
        if (flashTimer > 0) 
            flashTimer-- ;
        // cycle through the nine command types
        if (firePressed && InsectGame.cheatFlagC)
            applyCommand (++commandCounter %9 );
        // Screen clear power: trigger a special wide wipe when charged
        if (firePressed && chargeMeter >=256 ) {
            screenClear.reset();
            screenClear.setPosition(posX, posY);
            chargeMeter=0; // consume charge for the wipe
        }
        // Update player sub-effect Insect timer and check collisions
        if (screenClear.active) {
            screenClear.tick();
            // Each frame the effect moves a quarter of the way toward the player, plus a small
            // circular wobble. For example, with the player at x=40 and the effect at 20, it moves
            // to (40+60)/4 = 25 before the wobble.
            screenClear.posX=(posX+screenClear.posX+screenClear.posX+screenClear.posX)/4 +MathUtil.cos(screenClear.ticks<<4)/48+2;
            screenClear.posY=(posY+screenClear.posY+screenClear.posY+screenClear.posY)/4 +MathUtil.sin(screenClear.ticks<<4)/48-2;
            // check for bullet collisions
            for (int x = 0 ; x < InsectGame.bulletCount; x++) {
                if (screenClear.collidesWith(InsectGame.bullets[x]))
                    InsectGame.bullets[x].deactivate();
                else if (InsectGame.bullets[x].collidesWith(screenClear))
                    InsectGame.bullets[x].deactivate();
            }
            // Towards insects enemies: apply damage on collision and remove if dead
            for (int t = 0 ; t < InsectGame.enemyCount; t++) {
                if ( (InsectGame.enemies[t].active) && ( (InsectGame.enemies[t].lifetime) >0) ) {
                    if (screenClear.collidesWith(InsectGame.enemies[t])||InsectGame.enemies[t].collidesWith(screenClear)) {
                        InsectGame.enemies[t].lifetime-=3; // hit once
                    }
                    // Enemy out of hit points
                    if (InsectGame.enemies[t].lifetime<=0)
                        InsectGame.enemies[t].kill();
                }
            }
            // state counts up each frame the effect is active. At 1 and 3 paint fills the screen
            // black, at 2 it fills it white and every enemy loses 16 hit points, and from 4 on
            // nothing more happens.
            screenClear.state++; // alternate state used by screen clear effect
            if (screenClear.state==2) {
                // on the second step, damage all enemies
                for (int u=0;u<InsectGame.enemyCount;u++) {
                    InsectGame.enemies[u].lifetime-=16;
                }
            }
            // Deactivate the player-effect after a few cycles
            if (screenClear.ticks > 170)
                screenClear.deactivate();
        }
        // Update movement based on input, if alive and not respawning
        if ((health>0)&&(!respawning)) {
            // Vertical movement: dy controls up/down; frame used for animation
            switch (dyInput) {
                case -1:
                    dy=-4;
                    frame=5; // frame index for up-facing animation
                    break;
                case 0:
                    // With no input, speed moves one step per frame toward 0, so a speed of 4
                    // stops after 4 frames.
                    if (dy>0) dy--; // decelerate
                     if (dy<0) dy++;
                    // Eases the animation back one step: full-down frame 0 becomes 7, full-up
                    // frame 4 becomes 5, and anything else becomes the neutral frame 6.
                    if (frame==0) frame=7;
                    else if (frame==4) frame=5;
                    else frame=6;
                    break;
                case 1:
                    dy=moveSpeed;
                    frame=7; // frame index for down-facing animation
                    break;
               }
            // Horizontal movement
            switch (dxInput) {
                case -1:
                    dx=-4;
                    break;
                case 0:
                    if (dx>0) dx--;
                    if (dx<0) dx++;
                    break;
                case 1:
                    dx=moveSpeed;
                    break;
               }
            // Apply velocity to position
            posX+=dx;
            posY+=dy;
            // Keep the last animation frames in sync with movement
            if ((dy==-4)&&(frame==5)) frame=4;
            if ((dy==4)&&(frame==7)) frame=0;
        }
        // While respawning, walk the player in from the left
        if (respawning) {
            InsectGame.playSound(2,1);
            // Starting at x=-16 and moving 4 pixels per frame, the player reaches 20 after 9
            // frames, and only then does control return.
            if (posX<20)
                posX+=4;
            else {
                respawning=false;
                if (lives<0) {
                InsectGame.screenState=1;
                InsectGame.subState=1;
 
          }
            }
        }
        else {
            // Keep player within left side bounds when not respawning
            if (posX<0) posX=0;
        }
        // The right-hand limit of 140 is lifted while the ship leaves the level.
        if (!InsectGame.leavingLevel && posX>140) posX=140;
        if (posY<0) posY=0;
        if (InsectGame.level==3) {
            if (posY>133) posY=133;
        }
        else {
            if (posY>117) posY=117;
        }
 
        // Firing: auto-fire set reload-driven shots or burst-based fire when enabled
        if (((fireCooldown<=0)&&(!respawning)&&autoFire)||
            ((!autoFire)&&(firePressed||(burstLeft>0))&&(fireCooldown<=0))) {
            // Burst-fire logic decrement burst count when limited
            if (burstLeft>0) burstLeft--;
             // start a new burst when button pressed
            if (firePressed) burstLeft=3;
            // Reload timer based on selected mode
            fireCooldown=reloadDelay;
            // Spawn a shot of the current kind and flip the side toggle
            spawnEnemy(InsectGame.findFree(enemies,ENEMY_COUNT),KIND_NONE,0,0);
            sideToggle=1-sideToggle;
         
        }
        // The cooldown is set to reloadDelay and then decremented on the same frame, so with
        // reloadDelay 5 a shot fires every 5 frames.
        fireCooldown--;
        tick++;
         // Homing shots spawn periodically
        if ((fireMode==KIND_HOMING)&&((tick%15)==0)&&(!respawning)) {
            spawnEnemy(InsectGame.findFree(enemies,ENEMY_COUNT), KIND_HOMING,0,0);
         
        }
        // Update shots: movement, collisions with walls and enemies
        for (int x=0;x<ENEMY_COUNT;x++) {
            if (enemies[x].active) {
                updateEnemy(x);
                // Collision with level map (if any)
                if (InsectGame.level==3) {
                    // Each map row is 888 tiles of 8 pixels, and adding 4 samples the centre of
                    // the 8x8 shot. For example, a shot at (12,20) with mapOffset 64 reads tile 2
                    // + 3*888 + 8 = 2674.
                    int mapIdx = (((enemies[x].posX + 4) / 8) + (((enemies[x].posY + 4) / 8) * 888)) + (InsectGame.mapOffset / 8);
                    switch (InsectGame.mapData[mapIdx]) {
                        // The following cases represent passable tiles
                        case 2: case 7: case 17: case 23: case 42: case 43: case 44:
                        case 47: case 49: case 55: case 58: case 59: case 74: case 75:
                        case 81: case 83: case 87: case 88: case 89: case 90: case 91:
                        case 96: case 97: case 103: case 104: case 105: case 106:
                        case 107: case 108: case 111: case 112: case 113:
                            break;
                        default:
                            // Hit wall: spawn particle and destroy bullet
                            InsectGame.spawnParticle(enemies[x].posX,enemies[x].posY);
                            enemies[x].deactivate();
                    }
                }
                // Towards insects enemies: apply damage on collision and remove if dead
                for (int t=0;t<InsectGame.enemyCount;t++) {
                    if ((enemies[x].active)&&(InsectGame.enemies[t].active)&&(InsectGame.enemies[t].collidesWith(enemies[x]))) {
                      // A shot deals damage equal to its own health, and every hit adds one to the
                      // charge meter.
                      InsectGame.enemies[t].lifetime -= enemies[x].health;
                         InsectGame.spawnParticle(enemies[x].posX,enemies[x].posY);
                        enemies[x].deactivate();
                        // A diver shot that hits scatters the shots linked to it
                        if ((enemies[x].kind==KIND_DIVER)||(enemies[x].kind==KIND_DIVER_CHILD)) {
                            // A shot scores nothing, so points links each diver shot to the next
                            // shot in its chain, and -1 ends the chain. For homing shots the same
                            // field holds the target index instead.
                            int splitIndex=enemies[x].points;
                            if (splitIndex>=0) {
                                Insect otherBullet=enemies[splitIndex];
                                if ((otherBullet.active)&&((otherBullet.kind==KIND_DIVER)||(otherBullet.kind==KIND_DIVER_CHILD))) {
                                    // nextInt()%2 can be -1, 0 or 1 in Java, so the new vertical
                                    // speed is -900, -300 or 300. The horizontal speed is halved
                                    // and then shifted by a value from -127 to 127.
                                    otherBullet.velocityY=-300+((InsectGame.random.nextInt()%2)*600);
                                    otherBullet.velocityX=(otherBullet.velocityX>>1)+(InsectGame.random.nextInt()%128);
                                    // Only a diver links on to a third shot.
                                    if (otherBullet.points>=0) {
                                        Insect thirdSplit=enemies[otherBullet.points];
                                        if ((thirdSplit.active)&&((thirdSplit.kind==KIND_DIVER)||(thirdSplit.kind==KIND_DIVER_CHILD))) {
                                            thirdSplit.velocityX=otherBullet.velocityX;
                                            // The third shot copies the second's horizontal speed and
                                            // mirrors its vertical speed, so the two scatter in
                                            // opposite directions.
                                            thirdSplit.velocityY=-otherBullet.velocityY;
                                        }
                                    }
                                }
                            }
                        }
                      if (chargeMeter<256) chargeMeter++;
                        if (InsectGame.enemies[t].lifetime<=0)
                            InsectGame.enemies[t].kill();
                    }
                }
            }
        }
    }
    // Spawn a bullet entity based on the current mode
    public void spawnEnemy(int b, int type, int posX2, int posY2) {
        int saveX = 0, saveY = 0;
        enemies[b].kind = mode ;
        if (type != 0) enemies[b].kind = type;
        // A non-zero posX2 fires from that point by moving the player's position for the duration
        // of the call and restoring it afterwards. A posX2 of 0 means fire from the player.
        if (posX2 != 0) {
            saveX = posX;
            saveY = posY;
            posX = posX2;
            posY = posY2;
        }
        switch (enemies[b].kind) {
            case KIND_HOMING:
                enemies[b].health = 2;
                enemies[b].offsetX = 24;
                enemies[b].offsetY = 0;
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 600, 0);
                enemies[b].state = 0;
                assignNearestTarget(b);
                // A homing shot with no living target is dropped as soon as it is spawned.
                if (enemies[b].points == -1) enemies[b].deactivate();
                break;
            // Basic bullets
            case KIND_WALKER_A:
                // spreadIndex is incremented before use, so successive walker shots get vertical
                // speeds -20, -40, -20, 0, 20, 40, 20, 0 and then repeat.
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 500, spreadOffsets[++spreadIndex % spreadOffsets.length]);
                enemies[b].health = 4;
                enemies[b].frame = 3;
                enemies[b].offsetX = 32;
                enemies[b].offsetY = 40;
                break;
            case KIND_WALKER_B:
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 600, spreadOffsets[++spreadIndex % spreadOffsets.length]);
                enemies[b].health = 5;
                enemies[b].frame = 3;
                enemies[b].offsetX = 32;
                enemies[b].offsetY = 40;
                break;
            // Crawlers
            case KIND_CRAWLER_A:
                enemies[b].health = 3;
                enemies[b].offsetX = 16;
                enemies[b].offsetY = 113;
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 800, 0);
                break;
            case KIND_CRAWLER_B:
                enemies[b].health = 4;
                enemies[b].offsetX = 16;
                enemies[b].offsetY = 105;
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 800, 0);
                break;
            // Split shot: two extra shots angled up and down, then the main shot
            case KIND_SPLIT_CHILD:
                {
                    int firstChild = InsectGame.findFree(enemies, ENEMY_COUNT);
                    enemies[firstChild].kind = mode;
                    enemies[firstChild].health = 3;
                    enemies[firstChild].offsetX = 32;
                    enemies[firstChild].offsetY = 24;
                    // state 1 marks a child shot: updateEnemy only cycles animation frames on
                    // shots with state 0.
                    enemies[firstChild].state = 1;
                    enemies[firstChild].setPositionAndVelocity(posX + 10, posY + 2, 500, -500);
                    int secondChild = InsectGame.findFree(enemies, ENEMY_COUNT);
                    enemies[secondChild].kind = mode;
                    enemies[secondChild].health = 3;
                    enemies[secondChild].offsetX = 32;
                    enemies[secondChild].offsetY = 32;
                    enemies[secondChild].state = 1;
                    enemies[secondChild].setPositionAndVelocity(posX + 10, posY + 2, 500, 500);
                }
            case KIND_SPLITTER:
                enemies[b].health = 4;
                enemies[b].offsetX = 0;
                enemies[b].offsetY = 176;
                enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 1000, 0);
                break;
            // Diver child: one extra shot to the alternating side, then the diver chain
            case KIND_DIVER_CHILD:
                {
                    int sideShot = InsectGame.findFree(enemies, ENEMY_COUNT);
                    enemies[sideShot].kind = mode;
                    enemies[sideShot].health = 2;
                    enemies[sideShot].offsetX = 0;
                    enemies[sideShot].offsetY = 160;
                    // sideToggle flips after every trigger, so side shots alternate between a
                    // vertical speed of -500 and +500.
                    enemies[sideShot].setPositionAndVelocity(posX + 3, posY + 2, 500, -500+(sideToggle*1000));
                    enemies[sideShot].state = 1;
                    enemies[sideShot].points = -1;
                }
            // Divers: a chain of three linked shots
            case KIND_DIVER:
                {
                    enemies[b].health = 2;
                    enemies[b].offsetX = 0;
                    enemies[b].offsetY = 128;
                    enemies[b].setPositionAndVelocity(posX + 10, posY + 2, 800, 0);
                    int firstChild = InsectGame.findFree(enemies, ENEMY_COUNT);
                    enemies[firstChild].kind = mode;
                    enemies[firstChild].health = 1;
                    enemies[firstChild].offsetX = 0;
                    enemies[firstChild].offsetY = 152;
                    enemies[firstChild].setPositionAndVelocity(posX + 3, posY + 2, 800, 0);
                    enemies[firstChild].state = 1;
                    int secondChild = InsectGame.findFree(enemies, ENEMY_COUNT);
                    enemies[secondChild].kind = mode;
                    enemies[secondChild].health = 1;
                    enemies[secondChild].offsetX = 0;
                    enemies[secondChild].offsetY = 160;
                    enemies[secondChild].setPositionAndVelocity(posX - 2, posY + 2, 800, 0);
                    enemies[secondChild].state = 1;
                    enemies[b].points = firstChild;
                    enemies[firstChild].points = secondChild;
                    enemies[secondChild].points = -1;
                    break;
                }
        }
        if (posX2 != 0) {
            posX = saveX;
            posY = saveY;
        }
    }
    // HOMING bullet helper: Pick the closest enemy target for homing shots
    public void assignNearestTarget(int b) {
        // Distance is measured as |dx|+|dy|. Enemies 9999 or more away from the shot are never
        // chosen.
        int targetIndex = -1, range = 9999;
        for (int enemySlot = 0; enemySlot < InsectGame.enemyCount; enemySlot++) {
            if ((InsectGame.enemies[enemySlot].active) && (InsectGame.enemies[enemySlot].lifetime > 0)) {
                int distance = Math.abs(enemies[b].posX - InsectGame.enemies[enemySlot].posX) + Math.abs(enemies[b].posY - InsectGame.enemies[enemySlot].posY);
                if (distance < range) {
                    range = distance;
                    targetIndex = enemySlot;
                }
            }
        }
        enemies[b].points = targetIndex;
    }
    // Update logic for each shot type: movement, behavior, collisions
    public void updateEnemy(int index) {
        switch (enemies[index].kind) {
            // Homers: pursue and smash into enemies
            case KIND_HOMING:
                // Steer towards the target unless it is of enemy type 5 or 16
                if (enemies[index].points != -1) {
                    int targetIdx = enemies[index].points;
                    // Enemies of type 5 or 16 stay assigned as targets, but the shot is not
                    // steered toward them.
                    if ((InsectGame.enemies[targetIdx].kind != 5) && (InsectGame.enemies[targetIdx].kind != 16)) {
                        Insect target = InsectGame.enemies[targetIdx];
                        int targetAngle = MathUtil.atan2((target.posY - enemies[index].posY) + ((target.boxBottom - target.boxTop) >> 1) + target.boxTop, target.posX - enemies[index].posX + target.boxLeft);
                        // The current velocity and the direction to the target are averaged and
                        // then halved again, so the shot turns gradually. The angle is kept in
                        // state, and paint uses state>>4 as the frame.
                        enemies[index].velocityX = ((enemies[index].velocityX + MathUtil.cos(targetAngle)) >> 1) / 2;
                        enemies[index].velocityY = ((enemies[index].velocityY + MathUtil.sin(targetAngle)) >> 1) / 2;
                        enemies[index].state = targetAngle;
                        if ((!target.active) || (target.lifetime <= 0)) assignNearestTarget(index);
                    }
                }
                enemies[index].update(0, 0, true);
                // Homing shots expire after 100 ticks even if they hit nothing.
                if (enemies[index].ticks > 100) enemies[index].deactivate();
                break;
            // Standard bullets (walkers)
            case KIND_WALKER_A:
            case KIND_WALKER_B:
                // Bullet type projectiles: animate, spin and rotate while moving
                if (ticks > 0)
                    enemies[index].update(0, 0, true);
                // Integer division grows the vertical speed by a tenth each frame, so -20 becomes
                // -22 and then -24, curving the shot outward. Speeds from -9 to 9, including 0,
                // never change.
                enemies[index].velocityY+=enemies[index].velocityY/10;
                if (enemies[index].velocityY>0) {
                    enemies[index].frame--;
                    if (enemies[index].frame<0) enemies[index].frame=7;
                }
                else enemies[index].frame=(enemies[index].frame+1)%8;
                if (enemies[index].outOfBounds)
                    enemies[index].deactivate();
                break;
            // Divers: bounce between the top and bottom bounds of the level
            case KIND_DIVER:
            case KIND_DIVER_CHILD:
                if ((InsectGame.level==1)&&((enemies[index].posY<0)||(enemies[index].posY>120))) enemies[index].velocityY=-enemies[index].velocityY;
                if ((InsectGame.level==2)&&((enemies[index].posY<18)||(enemies[index].posY>102))) enemies[index].velocityY=-enemies[index].velocityY;
                if ((InsectGame.level==3)&&((enemies[index].posY<0)||(enemies[index].posY>136))) enemies[index].velocityY=-enemies[index].velocityY;
            // Splitters: main shots cycle their animation frames
            case KIND_SPLITTER:
            case KIND_SPLIT_CHILD:
                if (enemies[index].state==0)
                    enemies[index].frame=enemies[index].ticks%3;
            // Crawlers and the cases above: move and vanish off screen
            case KIND_CRAWLER_A:
            case KIND_CRAWLER_B:
                if (ticks > 0)
                    enemies[index].update(0, 0, true);
                if (enemies[index].outOfBounds)
                    enemies[index].deactivate();
                break;
        }
    }
    // Apply the effect of a power-up command
    public void applyCommand(int code) {
        InsectGame.playSound(4, 1);
        InsectGame.showMessage(Assets.pickupTexts [code]);
        switch (code) {
            case CMD_EXTRA_LIFE:
                lives++;
                break;
            case CMD_REFILL:
                health=FULL_HEALTH;
                break;
            case CMD_SCREEN_CLEAR:
                screenClear.reset();
                screenClear.setPosition(posX, posY);
                // Starting at 168 ticks, the effect is deactivated once ticks pass 170, so this
                // wipe lasts only a few frames. The wipe triggered by the charge meter lasts until
                // then.
                screenClear.ticks=168;
                break;
            case CMD_SHIELD:
                flashTimer = 100 ;
                break;
            // Only codes 3 to 7 reach this branch. CMD_RAPID turns on homing fire without changing
            // the current kind.
            default:
                // an even mode already on the selected kind stays as it is
                if ((upgradedKinds[code]==mode)&&((mode%2)==0)) break;
                // From an upgraded (even) kind, a mode command jumps straight to the upgraded kind
                // of the new weapon.
                if ((mode%2)==0) {
                    // even mode: switch to the upgraded kind of the new weapon
                    switch (code) {
                        case CMD_MODE_B: mode=KIND_WALKER_B; reloadDelay=5; break;
                        case CMD_MODE_C: mode=KIND_SPLIT_CHILD; reloadDelay=5; break;
                        case CMD_MODE_A: mode=KIND_DIVER_CHILD; reloadDelay=7; break;
                        case CMD_MODE_D: mode=KIND_CRAWLER_B; reloadDelay=6; break;
                        case CMD_RAPID: fireMode = KIND_HOMING; break;
                    }
                }
                else {
                    // odd mode: upgrade the same weapon or switch to the basic kind
                    switch (code) {
                        case CMD_MODE_B:
                            if (mode==KIND_WALKER_A) {
                                mode=KIND_WALKER_B;
                                reloadDelay=5;
                            } else {
                                mode=KIND_WALKER_A;
                                reloadDelay=6;
                            }
                            break;
                        case CMD_MODE_C:
                            if (mode==KIND_SPLITTER) {
                                mode=KIND_SPLIT_CHILD;
                                reloadDelay=6;
                            } else {
                                mode=KIND_SPLITTER;
                                reloadDelay=4;
                            }
                            break;
                        case CMD_MODE_A:
                            if (mode==KIND_DIVER) {
                                mode=KIND_DIVER_CHILD;
                                reloadDelay=7;
                            } else {
                                mode=KIND_DIVER;
                                reloadDelay=7;
                            }
                            break;
                        case CMD_MODE_D:
                            if (mode==KIND_CRAWLER_A) {
                                mode=KIND_CRAWLER_B;
                                reloadDelay=6;
                            } else {
                                mode=KIND_CRAWLER_A;
                                reloadDelay=6;
                            }
                            break;
                        case CMD_RAPID: fireMode = KIND_HOMING; break;
                    }
                }
        }
    }
    // Render player, shots and the screen clear effect
    public void paint(Graphics g) {
        if (lives<0) {
            InsectGame.drawShadowText(255,255,140,Assets.gameOverText,88,58,1);
            return;
        }
        InsectGame.drawImageClipped(frameOffset+offsetX,(frame*height)+offsetY,width,height,posX,posY,image);
        // Draw a small animated sprite beside the player
        InsectGame.drawImageClipped(0,112+((ticks%2)*8),6,7,posX-4,posY+2,image);

        // Overlay sprite while the timer runs or after losing health
        if ((flashTimer>0)||(lastEnergy>health)) 
            InsectGame.drawImageClipped(40,105+((ticks%5)<<4),16,16,posX+1,posY-2,image);
        lastEnergy=health;
        // Shots: draw by type and handle simple animations
        for (int index=0; index<ENEMY_COUNT; index++) {
            if (enemies[index].active) {
                // enemyLifetime is 0 or 1 during a shot's first two ticks and selects the
                // muzzle-flash row.
                int enemyLifetime=enemies[index].ticks-1;
                switch (enemies[index].kind) {
                    case KIND_HOMING:
                        enemies[index].frame=enemies[index].state>>4;
                        break;
                    case KIND_WALKER_A:
                    case KIND_WALKER_B:
                        if (enemies[index].ticks<3)
                            InsectGame.drawImageClipped(16,58+(enemyLifetime*12),8,12,posX+12,posY,image);
                        break;
                    case KIND_CRAWLER_B:
                        // Falls through, so CRAWLER_B shots draw this extra piece as well as the
                        // shared muzzle flash.
                        InsectGame.drawImageClipped(16,121,8,8,enemies[index].posX+8,enemies[index].posY,image);
                    case KIND_CRAWLER_A:
                    case KIND_SPLITTER:
                    case KIND_SPLIT_CHILD:
                        if (enemies[index].ticks<3)
                            InsectGame.drawImageClipped(16,enemyLifetime*14,6,14,posX+12,posY-1,image);
                        break;
                    case KIND_DIVER:
                    case KIND_DIVER_CHILD:
                        if (enemies[index].ticks<3)
                            InsectGame.drawImageClipped(16,29+(enemyLifetime*13),8,13,posX+12,posY,image);
                        break;
                }
                enemies[index].paint(g);
            }
        }
        // Screen clear effect and its black/white screen flashes
        if (screenClear.active) {
            // After 150 ticks the effect sprite is drawn only on even frames, so it blinks before
            // it disappears.
            if ((screenClear.ticks<150)||((ticks%2)==0))
                InsectGame.drawImageCentered(10,128+((2-(ticks%3))*24),21,24,screenClear.posX,screenClear.posY,image);
            // The flashes are clipped to the 176x128 play area.
            g.setClip(0,0,176,128);
            if ((screenClear.state==1)||(screenClear.state==3)) {
              g.setColor(0,0,0);
                g.fillRect(0,0,176,128);
              }
            else if (screenClear.state==2) {
                g.setColor(255,255,255);
                g.fillRect(0,0,176,128);
            }
        }
    }
}
