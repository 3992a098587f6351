/*
 * Slides a LinearLayout horizontally into or out of view by whole widths of its parent.
 * animarEntrada and animarSalida use the direction flag to pick one of the four TranslateAnimation
 * factories. They add that animation to an AnimationSet, which a LayoutAnimationController applies
 * to the layout's children, and they also start the same animation on the layout itself. In every
 * factory, an offset of 1.0 means one full parent width, and the Y offset stays at zero.
 */
package com.calmevik.appaandroidefe.utiles;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/* ################################################################## */
public class Animaciones
	{
	/* ################################################################## */
	public static void animarEntrada ( LinearLayout layoutAnimado, boolean bPorLaDerecha, int tiempomilisegundos )
		{
		final AnimationSet set = new AnimationSet ( true );
		Animation animation = null;
		// True picks the animation that moves through the right edge: entering from the right or
		// leaving to the right. False picks the left-side counterpart.
		if ( bPorLaDerecha == true)
			{
			animation = inFromRightAnimation( tiempomilisegundos );
			}
		else
			{
			animation = inFromLeftAnimation( tiempomilisegundos );
			}
		animation.setDuration ( tiempomilisegundos );
		set.addAnimation ( animation );
		// The 0.25 delay is a fraction of the animation's duration, so each child starts that much
		// after the previous one; for example, with 400 ms the children start 100 ms apart.
		LayoutAnimationController controller = new LayoutAnimationController ( set, 0.25f );
		layoutAnimado.setLayoutAnimation ( controller );
		// This animates the whole layout now, using the same Animation object that was placed in
		// the set for the children.
		layoutAnimado.startAnimation( animation );
		}
	/* ################################################################## */
	public static void animarSalida ( LinearLayout layoutAnimado, boolean bPorLaDerecha, int tiempomilisegundos)
		{
		final AnimationSet set = new AnimationSet ( true );
		Animation animation = null;
		if ( bPorLaDerecha == true)
			{
			animation = outToRightAnimation( tiempomilisegundos );
			}
		else
			{
			animation = outToLeftAnimation( tiempomilisegundos );
			}
		animation.setDuration ( tiempomilisegundos );
		set.addAnimation ( animation );
		LayoutAnimationController controller = new LayoutAnimationController ( set, 0.25f );
		layoutAnimado.setLayoutAnimation ( controller );
		layoutAnimado.startAnimation( animation );
		}
	/* #################################################################### */
	public static Animation inFromRightAnimation(int tiempomilisegundos)
		{	
		// Starts one parent width to the right (+1.0) and ends at the view's own position (0.0),
		// with no vertical movement.
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,       0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,       0.0f);
		
		inFromRight.setDuration(tiempomilisegundos);
		// AccelerateInterpolator starts slowly and speeds up, so the motion is fastest as it
		// arrives.
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
		}
	/* #################################################################### */
	public static Animation outToLeftAnimation(int tiempomilisegundos) 
		{
		// Moves from the view's own position to one parent width to the left (-1.0), so it
		// finishes fully off the left edge.
		Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f,         Animation.RELATIVE_TO_PARENT,      -1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f,         Animation.RELATIVE_TO_PARENT,       0.0f);
		outtoLeft.setDuration(tiempomilisegundos);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
		}
	/* #################################################################### */
	public static Animation inFromLeftAnimation(int tiempomilisegundos)
		{
		// Starts one parent width to the left (-1.0) and slides right to rest at 0.0.
		Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, -1.0f,         Animation.RELATIVE_TO_PARENT,        0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f,         Animation.RELATIVE_TO_PARENT,        0.0f);
		inFromLeft.setDuration(tiempomilisegundos);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
		}
	/* #################################################################### */
	public static Animation outToRightAnimation(int tiempomilisegundos)
		{
		// Moves from rest to one parent width to the right (+1.0), so it finishes fully off the
		// right edge.
		Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f,         Animation.RELATIVE_TO_PARENT,     +1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f,         Animation.RELATIVE_TO_PARENT,      0.0f);
		outtoRight.setDuration(tiempomilisegundos);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
		}
	/* #################################################################### */
	}
/* ################################################################## */
