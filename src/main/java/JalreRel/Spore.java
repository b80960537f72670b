/*
 * Moves a spore with move() plus a sine and cosine wobble, and removes it past x -50 or when
 * killed.
 */
package JalreRel;

import javax.microedition.lcdui.Image;

class Spore extends Insect
{
    public Spore(Image img, int w, int h, int l,int x,int y)
    {
		super(img,w,h,l,x,y,10);
    }

	public void init()
	{
		lifetime=13;
		points=13;
		ticks=InsectGame.random.nextInt()%128; //randomize hover.
	}
	
	public void update(int x,int y,boolean fire)
	{

        ticks++;
		move();
		posY+=(MathUtil.sin(ticks<<3)>>7);
		posX+=(MathUtil.cos(ticks<<3)>>6);
		// ticks can start negative because % keeps the sign, so abs keeps frame in the range 0 to
		// 3.
		frame=Math.abs(ticks%4);
		if(posX<-50) deactivate();
	}
	
	public void kill()
	{
   	  	deactivate();
        InsectGame.showMessage(Assets.killTexts[14]);
  		InsectGame.score+=points;
		InsectGame.spawnBurst(posX,posY,0,8,11);
    }
}
