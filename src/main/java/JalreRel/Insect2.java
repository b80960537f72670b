/*
 * Drives an enemy that steers by map tiles and shoots at the player. In state 0, update reads the
 * 8 px tile grid near the body to end a vertical move at tiles 2 or 3 and to launch diagonally at
 * tiles 18 or 16. While lifetime is positive, it turns toward (px, py) as one of 24 frames and may
 * fire on every 16th tick. paint draws the body and then the frame's gun sprite, which is shifted
 * by shake.
 */
package JalreRel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Insect2 extends Insect
{

	/**
	 * 8 in state 2 and 0 otherwise; it lowers the gun sprite and the shot origin.
	 */
	int shake;
	
    public Insect2(Image img, int w, int h, int l,int x,int y)
    {
		super(img,w,h,l,x,y,9);
		shake=0;
    }
	
	public void init()
	{
		lifetime=25;
		points=53;
		ticks=0;
	}
	


    public boolean inrange(int indexCheck)
    {
		// The map holds 16 rows of mapWidth cells each. The shift binds tighter than <.
		return indexCheck>=0 && indexCheck<InsectGame.mapWidth<<4;
    }


	public void update(int px,int py,boolean shoot)
	{
        ticks++;
		
		move();
		
		if (state==2) shake=8; else shake=0; 

		if (state == 0)
		{
    		// Cell under the body in world coordinates, sampled 8 px lower: scrollX 100, posX 20
    		// and posY 40 give column 120>>3 = 15 and row 48>>3 = 6.
    		int index = ((InsectGame.scrollX + posX) >> 3) + ((posY + 8) >> 3) * InsectGame.mapWidth;
            
            // While moving vertically, the cell two columns (16 px) ahead is checked; tile 2 or 3
            // there stops the vertical move and sets a slow leftward drift.
            if(velocityY!=0)
            {
                index+=2;
                if (inrange(index))
                if (InsectGame.mapData[index]==2 ||
                    InsectGame.mapData[index]==3)
                {
				    velocityY=0;velocityX=-25;
			    }
            }
            else
            if(velocityX>-200)
            {
                // Unless already launched at -200, tile 18 one row up launches it up-left and tile
                // 16 two rows down launches it down-left; if both match, the later check wins.
                index-=InsectGame.mapWidth;

                if (inrange(index))
                if (InsectGame.mapData[index]==18)
                {
                    velocityX=-200;
                    velocityY=-200;
                }
                
                // two rows below the starting cell
                index+=InsectGame.mapWidth*3;
                if (inrange(index))
                if (InsectGame.mapData[index]==16)
                {
                    velocityX=-200;
                    velocityY=200;
                }
			}
		}

		if(lifetime>0)
		{
			int a=MathUtil.atan2(py-posY,px-posX);

			// Splits the angle into steps of 10.666 units, and adding 5333, half of 10666, rounds
			// to the nearest step: a = 64 gives 69333/10666 = 6, and +6 makes frame 12.
			frame=(a*1000+5333)/10666;
			frame+=6;
			frame%=24;
	
			// Because % keeps the sign of the dividend, negative draws never pass and only
			// remainders 16 to 99 fire. The shot starts at the gun, offset along the aim by cos
			// and sin divided by 90.
			if(ticks%16==0 && InsectGame.random.nextInt()%100>=16)
			InsectGame.spawnShot(posX+5+(MathUtil.cos(a)/90),
			          posY+3+shake+(MathUtil.sin(a)/90),a);
		}
		
		if(
			(velocityY>0 && posY>120) ||
			(velocityY<0 && posY < -7)||
            (state>0&&posX<-24)
		) deactivate();

	}
	
	public void paint(Graphics g)
	{ 
		
		if (active==false) return;

		boolean flying;
		if(state<2) flying=true;
        else flying=false;

		if(flying)
		InsectGame.drawImageClipped(130,0 ,26,24,  posX-6,posY,image);
		else
		InsectGame.drawImageClipped(130,24,26,24,  posX-6,posY,image);

        if(lifetime<=0) return;
			

		// posY is restored after the switch, so the shake offset only affects drawing.
		posY+=shake;

		switch(frame)
		{
			case  0: InsectGame.drawImageClipped( 10,1,10,19,  posX+2,posY-6,image);break;
			case  1: InsectGame.drawImageClipped( 30,1,10,19,  posX+2,posY-6,image);break;
			case  2: InsectGame.drawImageClipped( 50,2,14,18,  posX+2,posY-5,image);break;
			case  3: InsectGame.drawImageClipped( 70,4,16,16,  posX+2,posY-3,image);break;
			case  4: InsectGame.drawImageClipped( 90,7,17,13,  posX+2,posY  ,image);break;
			case  5: InsectGame.drawImageClipped(110,10,19,10, posX+2,posY+3,image);break;

			case  6: InsectGame.drawImageClipped( 10,60,18,10, posX+3,posY+3,image);break;
			case  7: InsectGame.drawImageClipped( 30,60,19,10, posX+3,posY+3,image);break;
			case  8: InsectGame.drawImageClipped( 50,60,17,13, posX+3,posY+3,image);break;
			case  9: InsectGame.drawImageClipped( 70,60,16,16, posX+3,posY+3,image);break;
			case 10: InsectGame.drawImageClipped( 90,60,14,18, posX+3,posY+3,image);break;
			case 11: InsectGame.drawImageClipped(110,60,10,19, posX+3,posY+3,image);break;


			case 12: InsectGame.drawImageClipped( 10,20,10,19, posX  +2,posY+3,image);break;
			case 13: InsectGame.drawImageClipped( 30,20,10,19, posX  +2,posY+3,image);break;

			case 14: InsectGame.drawImageClipped( 46,20,14,18, posX  -2,posY+3,image);break;
			case 15: InsectGame.drawImageClipped( 64,20,16,16, posX  -4,posY+3,image);break;
			case 16: InsectGame.drawImageClipped( 83,20,17,13, posX  -5,posY+3,image);break;
			case 17: InsectGame.drawImageClipped(101,20,19,10, posX  -6,posY+3,image);break;

			case 18: InsectGame.drawImageClipped(  2,50,18,10, posX  -6,posY+3,image);break;
			case 19: InsectGame.drawImageClipped( 21,50,19,10, posX  -7,posY+3,image);break;

			case 20: InsectGame.drawImageClipped( 43,47,17,13, posX  -6,posY  ,image);break;
			case 21: InsectGame.drawImageClipped( 64,44,16,16, posX  -4,posY-3,image);break;
			case 22: InsectGame.drawImageClipped( 86,42,14,18, posX  -1,posY-5,image);break;
			case 23: InsectGame.drawImageClipped(110,41,10,19, posX  +2,posY-6,image);break;
		}

		posY-=shake;

	}

	public void kill()
    {
		InsectGame.score+=points;
   		InsectGame.showMessage(Assets.killTexts[7]);
		InsectGame.spawnBurst(posX,posY,2,2,4);

    }

	public boolean collidesWith(Insect i)
    {
		// A hit needs a corner of the other box strictly inside this box, so boxes that only touch
		// at an edge do not count.
		if (lifetime<=0) return false;

		if	((i.posX+i.boxLeft > posX+boxLeft) && (i.posX+i.boxLeft < posX+boxRight)
		&&	 (i.posY+i.boxTop > posY+boxTop) && (i.posY+i.boxTop < posY+boxBottom))
		{
		    return true;
		}

		if	((i.posX+i.boxRight > posX+boxLeft) && (i.posX+i.boxRight < posX+boxRight)
		&&	 (i.posY+i.boxTop > posY+boxTop) && (i.posY+i.boxTop < posY+boxBottom))
		{
		    return true;
		}

		if	((i.posX+i.boxLeft > posX+boxLeft) && (i.posX+i.boxLeft < posX+boxRight)
		&&	 (i.posY+i.boxBottom > posY+boxTop) && (i.posY+i.boxBottom < posY+boxBottom))
		{
		    return true;
		}

		if	((i.posX+i.boxRight > posX+boxLeft) && (i.posX+i.boxRight < posX+boxRight)
		&&	 (i.posY+i.boxBottom > posY+boxTop) && (i.posY+i.boxBottom < posY+boxBottom))
		{
		    return true;
		}

		return false;
    	
    }
	
	
	

}
