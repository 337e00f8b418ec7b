/*
 * Static helpers that copy between int[] and ArrayList<Integer> element by element in index order;
 * each returns null for a null input and an empty result for an empty one, so callers must test
 * for null, not emptiness.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

public class ArrayUtils 
{
	/**
	 * int 数组转ArrayList
	 * @param array
	 * @return
	 */
	public static ArrayList<Integer> ArrayTolistInt(int []array)
	{
		ArrayList<Integer> newList = null;
		
		if(array==null)
		{
			newList = null;
		}
		else
		{
			newList = new ArrayList<Integer>();
			
			for(int i=0;i<array.length;i++)
			{
				newList.add(array[i]);
			}
		}
		
		return newList;
	}
	
	/**
	 * int数组复制成一新数组
	 * @param array
	 * @return
	 */
	public static int[] intArrayDeepCopy(int[] array)
	{
		int[] dest = null;
		if(array==null)
		{
			dest = null;
		}
		else
		{
			dest = new int[array.length]; //意味着这是在堆中分配内存
			for(int i=0;i<array.length;i++)
			{
				dest[i] = array[i];
			}
			
		}
		
		
		return dest;
	}
	
	
	/**
	 * 将ArrayList<Integer>转换成int[]型
	 * @param list
	 * @return
	 */
	public static int[] listToArrayInt(ArrayList<Integer> list) 
	{
		int[] normalList = null;

		if(list==null)
		{
			normalList = null;
		}
		else
		{
			normalList = new int[list.size()];
			for (int i=0; i<list.size();i++)
			{
				// Auto-unboxing here throws NullPointerException if the list holds a null element.
				normalList[i] = list.get(i);
			}
		}
		
		return normalList;
	}
}
