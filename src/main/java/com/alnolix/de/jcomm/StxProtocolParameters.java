package com.alnolix.de.jcomm;

/**
 * The parameters object used for StxProtocolConnections
 */
public class StxProtocolParameters
{

public class
SynchronisationMode
{
  public final static int ActiveSOHENQ = 0;
  public final static int PassiveSOHENQ = 1;
  public final static int NoSynchronisation = 2;
}

public class
DleEscapingMode
{
  public final static int InverseDle = 0;
  public final static int EscapeDle = 1;
  public final static int EscapeDleSetMsb = 2;
}

public class
ReadingPolicy
{
  public final static int SingleByte = 0;
  public final static int ReadSize = 1;
}


/**
 * Creates a new StxProtocolParameters object
 */
public
StxProtocolParameters (
  int syncMode,
  int dleMode,
  boolean useLrc,
  int retries,
  long minFrameDelay,
  boolean useAck,
  int readingPolicy
)
{
  syncMode_ = syncMode;
  dleEscapingMode_ = dleMode;
  useLrc_ = useLrc;
  retries_ = retries;
  autoDelayIncrease_ = minFrameDelay != 0 ? true : false;
  minFrameDelay_ = minFrameDelay;
  useAck_ = useAck;
  readingPolicy_ = readingPolicy;
}


/**
 * Returns the name of this configuration
 *
 * @return The name
 */
public synchronized String
getName ()
{
  String name = "";
  switch (getSyncMode())
  {
  case SynchronisationMode.ActiveSOHENQ:
         name = "ActiveSOHENQ";
         break;
  case SynchronisationMode.PassiveSOHENQ:
         name = "PassiveSOHENQ";
         break;
  case SynchronisationMode.NoSynchronisation:
         name = "NoSynchronisation";
         break;
  default:
         name = "BadSyncMode";
         break;
  }
  switch (getDleMode())
  {
  case DleEscapingMode.InverseDle:
         name = name + ", " + "iDLE"; 
         break;
  case DleEscapingMode.EscapeDle:
         name = name + ", " + "DLE"; 
         break;
  case DleEscapingMode.EscapeDleSetMsb:
         name = name + ", " + "DLE+"; 
         break;
  default:
         name = name + ", " + "BadDleMode";
         break;
  }
  if (useLrc_)
  {
    name = name + ", " + "LRC"; 
  }
  if (minFrameDelay_ != 0)
  {
    name = name + ", " + "minFrameDelay=" + minFrameDelay_ + " ms"; 
  }
  if (autoDelayIncrease_)
  {
    name = name + ", " + "autoDelay";
  }
  if (useAck_)
  {
    name = name + ", " + "ACK"; 
  }
  switch (getReadingPolicy())
  {
  case ReadingPolicy.SingleByte:
         name = name + ", " + "SingleByte";
         break;
  case ReadingPolicy.ReadSize:
         name = name + ", " + "ReadSize";
         break;
  }
  return (name);
}


/**
 * Returns the configured synchronisation mode
 *
 * @return StxProtocolParameters.SynchronisationMode.*
 */
public synchronized int
getSyncMode ()
{
  return (syncMode_);
}


/**
 * Configures the synchronisation mode
 *
 * @param syncMode the synchronisation mode in use,
         StxProtocolParameters.SynchronisationMode.*
 */
public synchronized void
setSyncMode (int syncMode)
{
  syncMode_ = syncMode;
}


/**
 * Returns the configured DLE mode
 *
 * @return StxProtocolParameters.DleEscapingMode.*
 */
public synchronized int
getDleMode ()
{
  return (dleEscapingMode_);
}


/**
 * Configures the DLE mode
 *
 * @param dleMode the DLE mode to use, StxProtocolParameters.DleEscapingMode.*
 */
public synchronized void
setDleMode (int dleMode)
{
  dleEscapingMode_ = dleMode;
}


/**
 * Checks if LRC is used
 *
 * @return true if LRC is used, false otherwiese
 */
public synchronized boolean
isUseLrc ()
{
  return (useLrc_);
}


/**
 * Configures if LRC has to be used
 *
 * @param useLrc true if LRC has to be used, false otherwise
 */
public synchronized void
setUseLrc (boolean useLrc)
{
  useLrc_ = useLrc;
}


/**
 * Retrieves the number of retries
 *
 * @return the number of retries
 */
public synchronized int
getRetries ()
{
  return (retries_);
}


/**
 * Configures the number of retries
 *
 * @param retries number of retries
 */
public synchronized void
setRetries (int retries)
{
  retries_ = retries;
}


/**
 * Checks if the delay between frames is increased automatically
 *
 * @return true if the delay is increased, false otherwise
 */
public synchronized boolean
isAutoDelayIncrease ()
{
  return (autoDelayIncrease_);
}


/**
 * Configures if the delay between frames is increased automatically
 *
 * @param automatic true if the delay is increased, false otherwise
 */
public synchronized void
setAutoDelayIncrease (boolean automatic)
{
  autoDelayIncrease_ = automatic;
}


/**
 * Retrieves the minimal delay between messages
 *
 * @return the minimal delay between messages in ms
 */
public synchronized long
getMinFrameDelay ()
{
  return (minFrameDelay_);
}


/**
 * Configures the minimal frame delay.
 *
 * @param delay The minimal frame delay in ms
 */
public synchronized void
setMinFrameDelay (long delay)
{
  minFrameDelay_ = delay;
}


/**
 * Checks if ACK is used
 *
 * @return true if ACK is used, false otherwise
 */
public synchronized boolean
usesAck ()
{
  return (useAck_);
}


/**
 * Configures if ACK is used in this protocol or not
 *
 * @param useAck true if ACK is to be used, false if not
 */
public synchronized void
setUseAck (boolean useAck)
{
  useAck_ = useAck;
}


/**
 * Retrieves the policy for reading.
 *
 * @return StxProtocolParameters.ReadingPolicy.*
 */
public synchronized int
getReadingPolicy ()
{
  return (readingPolicy_);
}


/**
 * Configures the policy for reading.
 *
 * @param readingPolicy the reading policy to use for reading,
          StxProtocolParameters.ReadingPolicy.*
 */
public synchronized void
setReadingPolicy (int readingPolicy)
{
  readingPolicy_ = readingPolicy;
}


protected int syncMode_;
protected int dleEscapingMode_;
protected boolean useLrc_;
protected int retries_;
protected boolean autoDelayIncrease_;
protected long minFrameDelay_;
protected boolean useAck_;
protected int readingPolicy_;


}
