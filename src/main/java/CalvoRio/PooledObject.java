package CalvoRio;

/**
 * One pooled HTTP connection for a URL: the URL it was made for (its label), the group and id a
 * caller tags it with, the HTTP context (from HttpUrlHelper.createContext) it talks through, and
 * the time after which an idle pool may drop it. It stays open until close; reset clears the tags
 * before it is lent out again.
 */
public class PooledObject {
   private String label;
   private String group;
   private String id;
   private Object context;
   private long expiresAt = -1L;
   private boolean open = true;

   public PooledObject(String url, Object httpContext) {
      this.label = url;
      this.context = httpContext;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getGroup() {
      return group;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public Object getContext() {
      return context;
   }

   public long getExpiresAt() {
      return expiresAt;
   }

   public void setExpiresAt(long expiresAt) {
      this.expiresAt = expiresAt;
   }

   public boolean isOpen() {
      return open && context != null;
   }

   /** Clears the tags and the expiry; the connection itself stays open. */
   public void reset() {
      label = null;
      group = null;
      id = null;
      expiresAt = -1L;
   }

   public void close() {
      open = false;
      dispose();
   }

   /** Lets go of the context; a context that can be closed is closed. */
   public void dispose() {
      if (context instanceof AutoCloseable) {
         try {
            ((AutoCloseable) context).close();
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }
      context = null;
   }
}
