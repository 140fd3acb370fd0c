/*
 * Holds one page index together with any data object, both set by the constructor.
 */
package com.fensavel.navigation;

public class PageHistoryItem
{
	/** Page index. */
	public int	pageIndex		=	-1;
	
	public Object data			=	null;
	
	
	/** Primary constructor. */
	public PageHistoryItem(int index, Object data)
	{
		this.pageIndex	= index;
		this.data	= data;
	}
}
