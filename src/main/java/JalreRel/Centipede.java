/*
 * Each update lays out all ten segments around posX/posY with phase-shifted sine bobbing, then
 * finds the leftmost active x and the lowest active index, and runs the movement and firing for
 * the current state. kill drives the state changes as parts fall: any kill lifts states 0-2 to 3,
 * losing segment 5 gives 4, and losing segment 8 gives 5. collidesWith sets a hit segment's
 * lifetime, which paint spends as a flash counter, and segments[0].health holds the jaw spread
 * that state 2 sets and applies.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss made of ten Insect parts placed relative to its own posX/posY. state picks the attack
 * pattern, and each kill() removes one part, lowest active index first.
 */
class Centipede extends Insect
{
   
	/**
	 * Indices 0 and 1 are the upper and lower jaw, which paint draws piece by piece; 2 only counts
	 * as hit while its state is 1; 3 to 9 form the body, with 9 the last to fall.
	 */
	Insect[] segments;
	int targetY;
	/**
	 * Phase counter for the sine sway in states 3 and 5, kept apart from ticks so those states can
	 * freeze or restart the sway on their own; state 4 zeroes it.
	 */
	int tick;
	/**
	 * Third argument of spawnShot, stepped after each shot; in state 3 the step is 20-flip*40, so
	 * +20 when flip is 0 and -20 when it is 1, and each finished volley toggles flip.
	 */
	int shotX;
    int flip;
	
	public Centipede(Image img, int w, int h, int l, int x, int y)
	{
		super(img,w,h,l,x,y,5);

		tick=0;
		shotX=33;
        flip=0;
		
		segments=new Insect[10];

		segments[0]=new Insect(img,72,36,1,7,4,0);
		segments[0].setBounds(10,19,61,17);
		segments[1]=new Insect(img,72,36,1,7,40,0);
		segments[1].setBounds(10,19-36+17,61,17);

		segments[2]=new Insect(img,44,65,1,80,12,0);

		segments[3]=new Insect(img,40,70,1,80+45,9,0);
		segments[4]=new Insect(img,40,70,1,80+45,9,0);
		segments[5]=new Insect(img,40,70,1,80+45,9,0);
		segments[6]=new Insect(img,40,70,1,80+45,9,0);
		segments[7]=new Insect(img,40,65,1,80+86,11,0);
		segments[8]=new Insect(img,40,65,1,80+86,11,0);
		segments[9]=new Insect(img,56,65,1,80+86+41,10,0);
	}
	
	public void init()
	{
		lifetime=700;
		// Each kill adds 7899/10 = 789 points, and the final kill adds a further 7899.
		points=7899;
		posX=InsectGame.viewWidth;
		posY=67-31;

		for(int i=0;i<10;i++)
        {
			segments[i].reset();
			segments[i].posX=InsectGame.viewWidth;
		}
        
		segments[0].lifetime = 0;
	}
	
	public void update(int px,int py,boolean shoot)
	{
		int i;

		ticks++;
		
		// Each segment hangs off a neighbour's x. Segments 9, 7, 5 and 3 read a neighbour not yet
		// moved this frame, so those links trail by one frame, while 8, 6, 4 and 2 read fresh
		// values; reordering these lines changes how the body stretches. Sine phases step 6 ticks
		// per segment, so the bob travels down the body.
		segments[9].posX=        segments[8].posX+21;
		segments[9].posY=posY+5 +(MathUtil.sin((42+ticks) << 3)>>7);
		segments[7].posX=        segments[6].posX+21;
		segments[7].posY=posY+5 +(MathUtil.sin((30+ticks) << 3)>>7);
		segments[8].posX=        segments[7].posX+21;
		segments[8].posY=posY+5 +(MathUtil.sin((36+ticks) << 3)>>7);


		segments[5].posX=        segments[4].posX+21;
		segments[5].posY=posY+2 +(MathUtil.sin((18+ticks) << 3)>>7);
		segments[6].posX=        segments[5].posX+23;
		segments[6].posY=posY+2 +(MathUtil.sin((24+ticks) << 3)>>7);

		segments[3].posX=        segments[2].posX+24;
		segments[3].posY=posY+2 +(MathUtil.sin(( 6+ticks) << 3)>>7);
		segments[4].posX=        segments[3].posX+23;
		segments[4].posY=posY+2 +(MathUtil.sin((12+ticks) << 3)>>7);

		segments[0].posX=posX;
		segments[0].posY=posY   +(MathUtil.sin(ticks << 3)>>7);
        
		segments[1].posX=posX;
		segments[1].posY=posY+36+(MathUtil.sin(ticks << 3)>>7);

		segments[2].posX=segments[0].posX+54;
		segments[2].posY=posY+ 4+(MathUtil.sin(ticks << 3)>>7);

		// These hold the left edge and the lowest index among active segments. They stay at
		// InsectGame.viewWidth and 10 when no segment is active.
		int minimumPosX=InsectGame.viewWidth;
		int minimumSegment=10;

		for(i=0;i<10;i++)
        if (segments[i].active)
		{
			minimumPosX=Math.min(minimumPosX,segments[i].posX);
			minimumSegment=Math.min(i,minimumSegment);
		}
				
		switch(state)
		{
            case 0:
                posX-=3;

                // State 0 advances 3 px per tick, tracking the player's y less 36 by 1 px per tick
                // while the player is left of posX+20; once level or behind, it switches to
                // sliding out.
                if (px<posX+20)
                {
                    if (py-36<posY) posY--;
                    if (py-36>posY) posY++;
                } else state = 1;

                segments[0].posY-=10;
                segments[1].posY+=10;
                break;
            case 1://slide out
            
                // Each pass beyond x -1400 wraps to the right edge, returns to state 0 and costs
                // one health; at zero health the state 2 cycle starts from tick 0.
                posX-=4;
                if (posX < -1400) {posX=InsectGame.viewWidth; state=0; health--; }
                if (health<=0) { state=2; ticks=0; }
            break;
            case 2:
                // This is a 220-tick cycle. From tick 100 to 118 the jaws open one step every even
                // tick, up to 10. Tick 140 samples player Y (kept in targetY). Ticks 160-170 lunge
                // 66 px left while steering 2 px per tick, and 170 shuts the jaws. Ticks 191-219
                // back off 87 px.
                if(ticks>=100 && ticks<120)
                {
                    if(ticks==100) segments[0].health=0;
                    if(ticks%2==0) segments[0].health++;
                }

                if(ticks==140) targetY=py-26;
                if(ticks>=160 && ticks<=170)
                {
                    if(posY>targetY) posY-=2;
                    if(posY<targetY) posY+=2;

                    posX-=6;
                if(ticks==170) segments[0].health=0;
                }
                
				if(ticks>190 && ticks<220)
				{
					posX+=3;
				}
                if(ticks==220) ticks=0;

                segments[0].posY-=segments[0].health;
                segments[1].posY+=segments[0].health;

				if(minimumPosX>40) posX-=2;//move to side...
			break;
		case 3:
				// State 3 keeps the front of the remaining body between x 76 and 84 in 2 px steps.
				if (minimumPosX > 84) posX -= 2;
				if (minimumPosX < 76) posX += 2;
			
				if (ticks == 100)
				{
					segments[2].state = 1;
				}

				if (ticks > 100 && ticks < 150)
				{
                    // Ticks 105 to 145 give nine shots from the front, with shotX moving 20 per
                    // shot.
                    if (ticks%5==0)
                    {
                        InsectGame.spawnShot(minimumPosX+8,segments[2].posY+25,shotX);
                        shotX+=20-flip*40;
                    }
				}
				else
				{
					if (minimumSegment>2&&ticks%4==0)
                    {
						InsectGame.spawnShotSmall(segments[minimumSegment].posX+10,segments[minimumSegment].posY+25,128);
                    }
				}
				if (ticks == 150)
				{
					segments[2].state = 0;
					ticks = 0;
					flip=1-flip;
				}

				if(ticks<110)
				{  	
					// Eases posY halfway toward 30 plus a sway, since subtraction binds before the
					// shift: from posY 50 with zero sway, (30-50)>>1 = -10 gives 40. tick only
					// advances here, so the sway freezes from tick 110 on.
					posY+=(30+(MathUtil.sin(tick++ << 3)>>5))-posY >> 1;
				}
		break;
		case 4:
			// State 4, set when segment 5 falls, charges left 6 px per tick and re-enters at the
			// right edge at a random y from 0 to 77; only the kill of segment 8 moves it on.
			posX -= 6;
			if (posX < -400)
			{
				posX=InsectGame.viewWidth;
				posY = Math.abs(InsectGame.random.nextInt() % 78);
			}
			tick = 0;
			break;
		case 5:
			// Segment 9's x follows the chain, so steering posX brings it into x 136 to 142 and y
			// 30; after 30 ticks it opens and the circling phase starts from tick 0.
			if (segments[9].state == 0)
			{
				if (ticks > 30)
				{
					segments[9].state = 1;
					ticks = 0;
					tick = 0;
				}

				if (segments[9].posX < 75 + 61) posX += 6;
				if (segments[9].posX > 75 + 67) posX -= 6;

				if (posY < 30) posY += 2;
				if (posY > 30) posY -= 2;
			}
			else
			{
				posY=(30+(MathUtil.sin(tick<<2)>>5));
				segments[9].posX = 75 + (MathUtil.cos(tick<<2)>>4);

				if (ticks >= 100 && ticks <= 200)
				{
					// Ticks 100 to 199 fan a shot every 6 ticks (102 through 198, 17 shots) while
					// tick stands still; the rest of the 250-tick cycle sways and fires aimed
					// shots every 8 ticks.
					if(ticks < 200 && ticks % 6 == 0)
                    {
						InsectGame.spawnShot(segments[9].posX + 35, segments[9].posY + 26,shotX);
                        shotX+=20;
                    }
				}
				else
				{
					tick++;
					if (ticks % 8 == 0)
                    {
						InsectGame.spawnShotAimed(segments[9].posX + 35, segments[9].posY + 26);
                    }
				}

				if (ticks == 250) ticks = 0;
			}
			break;
		}		

	}
	
	public void paint(Graphics g)
	{
        // Body parts are drawn tail first, so lower indices overlap them. On every third tick a
        // segment with lifetime above 0 is drawn with offsetY 73 higher, then restored, spending
        // one lifetime; a value of 3 therefore lasts three such ticks.
        for(int i=9;i>=2;i--)
        {
			if (segments[i].lifetime>0&&ticks%3==0)
            {
				segments[i].offsetY+=73;
            }

            segments[i].paint(g);

            if (i==2&&segments[2].active&&segments[2].state==1)

            InsectGame.drawImageClipped(0,0,22,16,segments[2].posX+3,segments[2].posY+24,image);
            
			if (segments[i].lifetime>0&&ticks % 3 == 0)
            {
				segments[i].offsetY-=73;
				segments[i].lifetime--;
			}
                    
		}

		for (int i=1; i>=0;i--)
        {
			if (segments[i].lifetime>0&&ticks % 3 == 0)
            {
				segments[i].offsetY+=73;
            }
		}


		if(segments[0].active)  
	    InsectGame.drawImageClipped(7,22 + segments[0].offsetY,19,14,segments[0].posX ,22 +segments[0].posY,image);
		if(segments[1].active)
	    InsectGame.drawImageClipped(7,segments[1].offsetY,19,14,segments[1].posX ,     segments[1].posY,image);


		// The middle jaw piece bends by an eighth of the gap to segment 2: with segments[0].posY
		// 20 and segments[2].posY 40, -(-20>>3) = 3, and the outer piece uses twice that, 6; the
		// lower jaw mirrors it with -off.
		int off= -((segments[0].posY-segments[2].posY)>>3);

		if(segments[0].active)  
		InsectGame.drawImageClipped(26,17+ segments[0].offsetY,18,19,
					segments[0].posX       +19,
					17+ segments[0].posY +off,  image);

		if(segments[1].active)  
	    InsectGame.drawImageClipped(26,   segments[1].offsetY ,18,19,
					segments[1].posX+19,
					       segments[1].posY -off,  image);

			
		off= (-((segments[0].posY-segments[2].posY)>>3))<<1;

		if(segments[0].active)  
	    InsectGame.drawImageClipped(44,  segments[0].offsetY,   35,36,
			  		segments[0].posX+19+18,
					segments[0].posY+off,              image);

		if(segments[1].active)  
 	    InsectGame.drawImageClipped(44 , segments[1].offsetY , 35,36,
				    segments[1].posX+19+18,
					segments[1].posY-off,              image);

        for(int i=1;i>=0;i--)
        {
			if (segments[i].lifetime>0&&ticks % 3 == 0)
            {
				segments[i].offsetY-=73;
				segments[i].lifetime--;
			}
        } 
    }
	
	public void kill()
	{

		// Segment 1 is removed on every kill, so the first kill, which finds segment 0, takes both
		// jaws together.
		int segment = 10;
				
		for(int i=0;i<10;i++)
			if (segments[i].active)
            segment=Math.min(i,segment);
        segments[segment].deactivate();
        segments[1].deactivate();

		if (state < 3)
		{
			state = 3;
			ticks = 0;
		}

		if(segment == 5) state = 4;

        if(segment==0) lifetime+=300;
        else if(segment<5) lifetime+=125;
		else lifetime+=70;

        if (segment == 8)
		{
			lifetime += 250;
			state = 5;
			ticks = 0;
		}

        InsectGame.spawnBurst(segments[segment].posX + 15, segments[segment].posY + 30,1,3,8);
		
		InsectGame.score+=points/10;

  		if(segment==9)
		{
            InsectGame.spawnBurst(segments[segment].posX + 35, segments[segment].posY + 35, 1, 3, 8);
			InsectGame.showMessage(Assets.killTexts[9]);
			deactivate();
			InsectGame.score+=points;
			InsectGame.leavingLevel=true;
		}

    }


	/** Checks for hits on the active segments and marks a hit segment
		for flashing. */

    public boolean collidesWith(Insect i)
    {

		boolean middle;

		middle=false;

		// Every qualifying hit makes the result true, but only a jaw or the front-most body
		// segment, whose predecessor is inactive, is set to flash.
		for(int s=0;s<10;s++)
        {
			if (segments[s].active&&segments[s].collidesWith(i))
            if (s!=2||(s==2&&segments[s].state==1))
            {
                middle=true;
			    if  	
                (s<2||(s>=2&&segments[s-1].active==false))
                {
                    segments[s].lifetime=3;
				}
			}
        }


		return middle;
	
    }

}
