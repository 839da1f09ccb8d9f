package CalvoRio;

import cdata.sql.IPageResult;

/**
 * A LimitedResultSet over a paged result that stays paged. Rows are counted across pages: a page
 * reports only the rows left under the limit, and no page follows the one that reaches it.
 */
public class LimitedPageResult extends LimitedResultSet implements IPageResult {

    private final IPageResult pages;
    /**
     * The number of rows in the pages before the current one.
     */
    private int pageStart;

    public LimitedPageResult(IPageResult source, int limit) {
        super(source, limit);
        this.pages = source;
    }

    @Override
    public boolean nextPage() throws Exception {
        int rows = this.pages.getRowsInPage();
        if (this.pageStart + rows >= this.limit) {
            return false;
        }
        this.pageStart += rows;
        if (!this.pages.nextPage()) {
            return false;
        }
        this.position = this.pageStart - 1;
        this.ended = false;
        return true;
    }

    @Override
    public boolean setIndexWithinPage(int index) throws Exception {
        if (this.pageStart + index >= this.limit || !this.pages.setIndexWithinPage(index)) {
            return false;
        }
        this.position = this.pageStart + index;
        this.ended = false;
        return true;
    }

    @Override
    public int getRowsInPage() throws Exception {
        return Math.max(0, Math.min(this.pages.getRowsInPage(), this.limit - this.pageStart));
    }
}
