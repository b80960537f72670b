/*
 * Draws one frame of the front-end and returns the screen state the caller should use next. It
 * reads InsectGame.screenState and subState, then runs the branch for state 4 (a rotating
 * five-entry menu whose label row is picked by subState), 5 (help), 7 (high scores) or 9 (level
 * select), turning clicks into new states or settings. Static sel carries the highlighted entry,
 * and the frame counter k drives message rotation and the idle switch to high scores.
 */
package JalreRel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
	Menu screen
*/

public class MenuScreen
{
	Graphics g;

	int tick=40;
	/**
	 * Index into the current menu row (0 to 4) in state 4, but a level number (1 to maxLevel) in
	 * state 9, which is why StartF sets it to 1.
	 */
	static int sel=0;
	int fadeOut;
	int k;
    int xoffset;
	int imgNum;

    String menuLabels[][]={{"Resume","Help","Sound","Menu","Exit"},{
		"NewGame","StartF",
        "Help","Sound","Exit"}};

    /**
     * Sprite row for each entry, read 13*id px down in introImage1; the Sound entry's id switches
     * between 3 and 4 with soundOn in both rows.
     */
    int menuIDs[][]={{6,2,3,7,5},{0,1,2,3,5}};

	public int drawMenu(Graphics gr,int moveDir, boolean clicked, int menuLeft,int menuTop)
	{
        // In subState 1 the two intro tracks are chained, and introDone flips so that each check
        // starts the other track.
        if (InsectGame.subState==1)
        {						
            if(JalreRelMidlet.sounds[0].getState()==1&&InsectGame.introDone)
            {
                InsectGame.playSound(7,1);
                InsectGame.introDone=false;
            }

		    if(JalreRelMidlet.sounds[7].getState()==1&&InsectGame.introDone==false)
            {
                InsectGame.playSound(0,1);
				InsectGame.introDone=true;
            }
        }

		InsectGame.scrollY=0;

        int menuState=InsectGame.screenState;
		int menuSubState=InsectGame.subState;

        // k counts frames since the last click. It drives the message scroll, the menu text swap
        // every 40 frames (skipped in level select) and the credits timeout.
        if(k%2==0) InsectGame.scrollMessage();

		if((k%40==0) && menuState != 9)InsectGame.showMessage(Assets.menuTexts[++imgNum%Assets.menuTexts.length]);

        gr.translate(0,28);

		gr.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));

        InsectGame.drawImageClipped(0 ,0,176,128, 0,0, InsectGame.backBuffer);

        k++;

		InsectGame.drawImageClipped(0,0,67,67,-68+fadeOut,30,InsectGame.introImage1);
		InsectGame.drawImageClipped(0,0,67,67,176-fadeOut,30,InsectGame.introImage1);
		
		switch(menuState)
		{
			case 4:
				if(fadeOut<34) fadeOut++;
				// Clicks reset k, so 200 frames without input switch to the high-score screen.
				if(k==200) menuState=7;
                if (JalreRelMidlet.soundOn)
				menuIDs[0][2]=3;
				else
				menuIDs[0][2]=4;
                
                menuIDs[1][3]=menuIDs[0][2];

					InsectGame.drawImageClipped(
						11*((k>>2)%2),68,
						11,18,
						20,55,InsectGame.introImage1);

					InsectGame.drawImageClipped(
						11*((k>>2)%2),68,
						11,18,
						menuLeft-32,55,InsectGame.introImage1);

					// (xoffset+25)/51 rounds the wheel position to the nearest entry, so xoffset
					// 76 gives 101/51 = 1; six copies are placed along a curve by cos and sin of
					// i.
					for(int i=0+xoffset;i<256+xoffset;i+=51)
					InsectGame.drawImageCentered(69,13*menuIDs[menuSubState][(xoffset+25)/51]+7,104,6,
					-30+(MathUtil.cos(i)>>3)-10,
					64+(MathUtil.sin(i)>>3)-6
					+6,InsectGame.introImage1);

					for(int i=0+xoffset;i<256+xoffset;i+=51)
					InsectGame.drawImageCentered(69,13*menuIDs[menuSubState][(xoffset+25)/51],104,6,
					226-(MathUtil.cos(i)>>3)-10,
					64-(MathUtil.sin(i)>>3)-6,InsectGame.introImage1);


					// Moves 2 px per frame toward sel*51, and 6 px while more than 60 away: from 0
					// toward 153 it jumps by 6 to 96, then by 2, and snaps to 153 once it reaches
					// 152.
					if(xoffset>sel*51) xoffset-=2;
					if(xoffset-60>sel*51) xoffset-=4;
					if(xoffset<sel*51) xoffset+=2;
					if(xoffset+60<sel*51) xoffset+=4;

					if(Math.abs(xoffset-sel*51)<2) xoffset=sel*51;
				
					if(clicked)
					{
						k=0;
						
						InsectGame.checkCheat(InsectGame.lastKey);

						if(moveDir==Canvas.UP)
						{
							if(sel>0) sel--;
							else sel=4;
						}

						if(moveDir==Canvas.DOWN)
						{
							if(sel<4) sel++;
							else sel=0;
						}
                        
						if(moveDir==Canvas.KEY_POUND &&
                        menuSubState==1
                        )
                        {							
                        menuState=3;
                        }

						if(moveDir==Canvas.FIRE
						||
						moveDir==-7
						)
						{
							// These == tests compare identity and match only because both sides
							// are identical compile-time literals, which Java interns; a label
							// built at run time would never match.
							if(menuLabels[menuSubState][sel]=="NewGame")
							{
                                InsectGame.tension=1;
                                InsectGame.subState=2;
                                menuState=2;
								InsectGame.introDone=false;
							}
							if (menuLabels[menuSubState][sel]=="Resume")
							{
                                // Resume exists only in row 0, so this returns state 0.
                                menuState=menuSubState;
								JalreRelMidlet.sounds[0].stop();
								JalreRelMidlet.sounds[7].stop();
                                InsectGame.ending=true;
                                InsectGame.endingMode=true;
							    InsectGame.tension=0;
                                InsectGame.introDone=false;
							}

							if(menuLabels[menuSubState][sel]=="StartF")
							{
                                menuState=9;
								sel=1;
								InsectGame.keyCode=0;
							}

							if(menuLabels[menuSubState][sel]=="Menu")
							{
								menuState=1;
                                InsectGame.subState=1;
							}

							if(menuLabels[menuSubState][sel]=="Exit")
								menuState=6;
							if(menuLabels[menuSubState][sel]=="Help")
								menuState=5;


							if(menuLabels[menuSubState][sel]=="Sound")
							{
		     				    JalreRelMidlet.soundOn=!JalreRelMidlet.soundOn;
								if(!JalreRelMidlet.soundOn)
								{
									JalreRelMidlet.sounds[0].stop();
									JalreRelMidlet.sounds[7].stop();
								}
							}

						}
						InsectGame.keyCode=0;
						InsectGame.keyHeld=false;
					}
			break;

			case 5:

				for(int i=0;i<Assets.helpLines.length;i++)
				{
					InsectGame.drawShadowText(255,255,240,Assets.helpLines[i],88,16+14*i,1);
				}

				if(clicked&&moveDir!=0)
				{
					menuState=4;k=0;
					InsectGame.keyCode=0;InsectGame.keyHeld=false;
				}
			break;

			case 7:

				int SCREEN_HEIGHT=128;
				int SIZE_SCR_FONT=20;

				if(fadeOut>0) fadeOut--;

				InsectGame.drawImageClipped(0,106,138,36,0,
				SCREEN_HEIGHT+fadeOut-36,InsectGame.introImage1);

				InsectGame.drawShadowText(255,255,180,Assets.hiScoreTitle,88,13-fadeOut,1);

				for(int i=0;i<3;i++)
				{
					// Even rows start 4*fadeOut px right and odd rows 4*fadeOut px left of x 88,
					// so with fadeOut 34 they sit at 224 and -48 and slide in as fadeOut counts
					// down.
					InsectGame.drawShadowText(
					255,255,255,
					JalreRelMidlet.scores.names[i]+"....."+JalreRelMidlet.scores.scores[i]
					,88+(4*fadeOut)-(i%2)*fadeOut*2*4,
					32+SIZE_SCR_FONT*i,1);
				}

				if(clicked)
				{
					menuState=4;
					InsectGame.keyCode=0;k=0;
				}
			break;

			case 9:
				if(k%60==1)
				InsectGame.showMessage(Assets.levelSelectText);

				int maxLevel = JalreRelMidlet.maxLevel;

				for (int i = 1; i <= maxLevel; i++)
				{
					InsectGame.drawImageClipped
					( 32 * (i - 1),0,32,32,
						72,-24+i*36,InsectGame.labelImage);
					InsectGame.drawShadowText
						(255,255,255,Assets.levelNames[i],
						88,-3+i*36,0);
				}

				if(k%2==0) InsectGame.drawImageClipped
					(24,69,36,36,
					70,-26+sel*36,InsectGame.introImage1);

				if(clicked)
				{
					if(moveDir==Canvas.UP&&sel>1)
					{
						sel--;
					}

					if(moveDir==Canvas.DOWN&&sel<maxLevel)
					{
						sel++;
					}

					if(moveDir==Canvas.FIRE||moveDir==-7)
					{
						menuState=2;
						InsectGame.subState=2;
						// tension holds the chosen level number, just as NewGame sets it to 1.
						InsectGame.tension=sel;
					}

					InsectGame.keyCode=0;
				}

			break;

		}

		return menuState;
    }

}
