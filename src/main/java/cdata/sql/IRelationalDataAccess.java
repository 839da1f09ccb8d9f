package cdata.sql;

/**
 * A data access over a relational database: its catalogs and users as result sets, and the
 * catalog its statements run in.
 */
public interface IRelationalDataAccess {
   IResultSet getRelationalCatalogs(String aLike) throws Exception;

   IResultSet getRelationalUsers(String aLike) throws Exception;

   void changeCatalog(String aCatalogName) throws Exception;
}
