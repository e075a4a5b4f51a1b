package com.alnolix.de.jlog;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * A filter checking the logger name prefix and/or the thread id of a logrecord.
 * 
 *
 */
public class ThreadNameFilter implements Filter
{
    /**
     * <p>Loggername to use for logging-decisions.</p>
     */
    private String loggerName_;

	/**
	 * <p>Thread id to use for logging-decisions.</p>
	 */
    private int threadId_;
    
	/**
	 * <p>Flag, whether to take the thread id filter into consideration, or not.</p>
	 */
    private boolean filterThreadId_;
    
    /**
     * <p>Constructor using only logger name for filtering.</p>
     * 
     * @param loggerName  parts of loggername used to match saved pattern
     */
    public ThreadNameFilter(String loggerName)
    {
        super();
        
        loggerName_ = loggerName;
        
        // Zero is never compared, because filterThreadId_ stays false.
        threadId_ = 0;
        filterThreadId_ = false;
    }

    /**
     * <p>Constructor using logger name and thread id for filtering.</p>
     * 
     * @param loggerName  parts of loggername used to match saved pattern
     * @param threadId thread id used to match threadId
     */
    public ThreadNameFilter(String loggerName, int threadId)
    {
        super();
        
        loggerName_ = loggerName;
        
        threadId_ = threadId;
        filterThreadId_ = true;
    }
    

    /*
     * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
     */
  public boolean isLoggable(LogRecord record)
  {
      boolean isLoggable = true;

      if (record == null)
      {
          isLoggable = false;
      }
      else
      {
          // A matching thread id passes the record whatever its logger name; otherwise the logger
          // name prefix decides.
          if (filterThreadId_ && record.getThreadID() == threadId_)
          {
              
              // We have the match on the thread id.
              
              isLoggable = true;
          }
          else
          {
              // Consider now the logger name.
              
              if (loggerName_ == null || 
                  record.getLoggerName() == null)
              {
                  // A null pattern or a null logger name rejects the record, unless it already
                  // matched on thread id.
                  isLoggable = false;
              }
              else
              {
                  isLoggable = record.getLoggerName().startsWith(loggerName_);
              }
          }
      }

      return isLoggable;
  }
}
