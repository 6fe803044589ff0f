/*
 * Keeps chosen views above their siblings in one shared container. Present marks a view with a
 * private tag and Dismiss clears it. Each of these calls, and every child added to the container,
 * posts a pass that brings all tagged children to the front. SetContainer must run before Present,
 * which posts on the container directly.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TopLayer
{
	private static ViewGroup container;

	public static void Present(final View view)
	{
		view.setTag(new ViewTag());
		Refresh();
		// This is queued after the refresh pass, so the presented view ends up frontmost among the
		// tagged ones.
		container.post(new Runnable() {

			@Override
			public void run()
			{
				view.bringToFront();
				// Below KitKat the parent is invalidated explicitly so the new order gets redrawn.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ((View)view.getParent()).invalidate();
			}
		});
	}

	public static void Dismiss(final View view)
	{
		view.setTag(null);
		Refresh();
	}
	
	private static void Refresh()
	{
		if(container == null) return;
		container.post(new Runnable() {
			@Override
			public void run()
			{
				ArrayList<View> topLayerViewList = new ArrayList<View>();
				// Tagged children are collected first and moved afterwards, because bringToFront
				// changes child indices during the loop.
				for(int i = 0; i < container.getChildCount(); i++)
				{
					View child = container.getChildAt(i);
					if(child.getTag() instanceof ViewTag)
						topLayerViewList.add(child);
				}
				
				for(View v : topLayerViewList)
					v.bringToFront();
			}
		});
	}

	private static class ViewTag {}
	
	public static void SetContainer(ViewGroup container)
	{
		TopLayer.container = container;
		// Replaces any hierarchy listener already set on the container.
		container.setOnHierarchyChangeListener(new HierarchyWatcher());
	}
	
	private static class HierarchyWatcher implements android.view.ViewGroup.OnHierarchyChangeListener
	{
		@Override
		public void onChildViewAdded(View parent, View child)
		{
			// A newly added child would cover the tagged views, so they are raised again.
			Refresh();
		}

		@Override
		public void onChildViewRemoved(View parent, View child) { }
	}
}
