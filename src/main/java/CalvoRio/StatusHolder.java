/*
 * Holds an error slot and a pending-error slot guarded by a caller-supplied lock object, plus
 * newline string and byte constants. setError keeps only the first error until it is cleared, and
 * throwPending raises and clears the slots. Property lookup and status reporting are hooks here:
 * resolveProperty rejects every name and setStatus does nothing, so subclasses supply the real
 * behaviour.
 */
package CalvoRio;

class StatusHolder {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_ILLEGAL_ARG = 202;

    public static final int ERROR_NOT_SUPPORTED = 303;

    public static final String EMPTY = "";
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String CRLF = CR + LF;

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    /**
     * These arrays are filled by the static block: CR, LF, CR LF, and CR LF CR LF.
     */
    public static final byte[] CR_BYTES = new byte[1];
    public static final byte[] LF_BYTES = new byte[1];
    public static final byte[] CRLF_BYTES = new byte[2];
    public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];

    protected StatusException error = null;
    protected StatusException pendingError = null;

    protected Object lock = null;

    protected StatusHolder(final Object lock)
    {
        this.setLock(lock);
    }

    public Object getLock()
    {
        return this.lock;
    }

    public void setLock(final Object lock)
    {
        // A null lock is refused with ERROR_ILLEGAL_ARG, because setError and throwPending
        // synchronize on it.
        if (lock == null)
        {
            throw new StatusException(ERROR_ILLEGAL_ARG, "Synchronization object cannot be null.");
        }

        this.lock = lock;
    }

    public void setError(final Exception ex)
    {
        synchronized (this.lock)
        {

            // Passing null clears the slot. A non-null exception is recorded only when the slot is
            // empty, so the first error wins, and other exception types are wrapped in a
            // StatusException.
            if (ex == null)
            {
                this.error = null;
            }
            else if (this.error == null)
            {
                this.error = (ex instanceof StatusException) ? (StatusException)ex : new StatusException(ex);
            }
        }
    }

    protected StatusException getError()
    {
        return this.error;
    }

    protected void throwPending() throws StatusException
    {
        synchronized (this.lock)
        {
            // The stored error is thrown before the pending one, and throwing ends the call. When
            // both are set, the pending error surfaces only on a second call. Each slot is cleared
            // by its finally block as it is thrown.
            if (this.error != null)
            {
                try
                {
                    throw this.error;
                }
                finally
                {
                    this.error = null;
                }
            }

            if (pendingError != null)
            {
                try
                {
                    throw this.pendingError;
                }
                finally
                {
                    this.pendingError = null;
                }
            }
        }
    }

    public void setPendingError(StatusException pendingError)
    {
        this.pendingError = pendingError;
    }

    protected String resolveProperty(final ConfigProperty property) throws StatusException
    {
        // Every name is unknown at this level and raises ERROR_ILLEGAL_ARG.
        throw new StatusException(ERROR_ILLEGAL_ARG, "Unknown config property name \"" + property.getName() + "\".");
    }

    public String getProperty(final String key) throws StatusException
    {
        return this.resolveProperty(new ConfigProperty(key));
    }

    public void setErrorStatus(final StatusException ex)
    {
        // A null exception reports code 0 with "OK"; otherwise the exception's own code and
        // message are passed on.
        if (ex != null)
        {
            this.setStatus(ex.getErrorCode(), ex.getMessage());
        }
        else
        {
            this.setStatus(ERROR_NONE, "OK");
        }
    }

    public void setStatus(final int code, final String msg)
    {
        return;
    }


    public int lengthOf(final String str)
    {
        return str.length();
    }

    static
    {
        CR_BYTES[0] = (byte)CR.charAt(0);
        LF_BYTES[0] = (byte)LF.charAt(0);

        CRLF_BYTES[0] = (byte)CR.charAt(0);
        CRLF_BYTES[1] = (byte)LF.charAt(0);

        DOUBLE_CRLF_BYTES[0] = (byte)CR.charAt(0);
        DOUBLE_CRLF_BYTES[1] = (byte)LF.charAt(0);
        DOUBLE_CRLF_BYTES[2] = (byte)CR.charAt(0);
        DOUBLE_CRLF_BYTES[3] = (byte)LF.charAt(0);

    }

}
