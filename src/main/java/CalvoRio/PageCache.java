/*
 * Keeps pages in arrival order and releases the oldest once the count passes the limit, which
 * comes from the MaxCachePageCount option with 5 as fallback. Released pages stay in the list, so
 * page numbers never shift.
 */
package CalvoRio;

import cdata.sql.DbOptions;

import java.util.ArrayList;
import java.util.List;

class PageCache
{
	private List<CachePage> pages;
	private int maxPages = GlobalSettings.current.getConfigAsInteger(DbOptions.MaxCachePageCount, 5);
	private int evicted;
	
	public PageCache()
	{
		pages = new ArrayList<CachePage>();
		evicted = 0;
	}
	 
	public int getEvictedCount()
	{
		return evicted;
	}
		
	public void setMaxPages(int count)
	{
		// Lowering the limit releases pages at once; raising it does not restore pages already
		// released.
		maxPages = count;
		evictOldPages();
	}
	
	public int getMaxPages()
	{
		return maxPages;
	}
	 
	public void addPage(CachePage page)
	{
		pages.add(page);
		evictOldPages();
	}
	
	public CachePage getPage(int pageNum)
	{
		return pages.get(pageNum);
	}
	
	public int getPageCount()
	{
		return pages.size();
	}
	
	// Releases the oldest pages beyond the limit; a limit of zero or less keeps all pages.
	private void evictOldPages()
	{
		if (maxPages <= 0)
		{
			return;
		}
		
		// Example: with limit 5, seven pages and evicted 0, pages 0 and 1 are released and evicted
		// becomes 2; starting from evicted means no page is released twice.
		for (int i = evicted; i < getPageCount() - maxPages; ++i)
		{
			CachePage page = pages.get(i);
			page.release();
			evicted = i + 1;
		}
	}
}
