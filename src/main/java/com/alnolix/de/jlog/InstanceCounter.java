/*
 * Tracks instance counts for one named class: constructed raises the total, not-destroyed and
 * not-finalised counters together, while destroyed and finalised each lower only their own
 * counter. All counter access is synchronized on the instance, but getInfoString reads the three
 * values through separate calls, so they may come from different moments.
 */
package com.alnolix.de.jlog;

@SuppressWarnings("UnusedDeclaration")
public class InstanceCounter
{
  private String name_;
  private int total_;
  private int nonDestroyed_;
  private int nonFinalised_;

  public InstanceCounter(String name)
  {
    name_ = name;
  }

  public synchronized void constructed()
  {
    incCounters();
  }

  public synchronized void destroyed()
  {
    nonDestroyed_--;
  }

  public synchronized void finalised()
  {
    nonFinalised_--;
  }

  private synchronized void incCounters()
  {
    total_++;
    nonDestroyed_++;
    nonFinalised_++;
  }

  public synchronized String getName()
  {
    return new String(name_);
  }

  public synchronized int getTotal()
  {
    return total_;
  }

  public synchronized int getNonDestroyed()
  {
    return nonDestroyed_;
  }

  public synchronized int getNonFinalised()
  {
    return nonFinalised_;
  }

  public String getInfoString()
  {
    return "  ic(" + getName() + "):  " + getNonDestroyed() + " active, " + getNonFinalised() + " in memory; " + getTotal() + " total";
  }

  @Override
  protected void finalize()
  {
  }

}
