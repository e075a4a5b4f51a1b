package com.alnolix.fr.jc3api.concurrency;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.fr.jc3api.JC3ApiConstants;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class implements a C3LOCK server. The server is concurrent
 * and processes each C3LOCK connection in a specialised thread. Thus several clients
 * can request simultaneously a C3LOCK.
 */
public class JC3ApiC3LockServer extends Thread implements JC3ApiConstants {

   /**
    * The single instance of this class.
    */
   private static JC3ApiC3LockServer c3LockServer_;

   /**
    * The logger.
    */
   protected Logger logger_;

   /**
    * This is the port we listen on.
    */
   private int c3LockPort_;

   /**
    * This is the address connectors will connect to.
    */
   private String c3LockAddress_;

   /**
    * This is the flag that is checked to quit server.
    */
   private boolean c3LockRun_;

   /**
    * Children thread identifiers.
    */
   private long childId_;

   /**
    * Container of all pending threads. When the run method ends, he 
    * waits for them to terminate before ending himself.
    */
   private Vector<C3LockServerThread> childThreads_; 

   /**
    * This table contains the referenced of all known C3LOCKs, indexed
    * by the lock name.
    */
   private Hashtable<String, ReentrantLockExt> c3Locks_;

   /**
    * Default constructor.
    * @param logger - Application logger.
    * @param port - TCP listen port for the server.
    */
   private JC3ApiC3LockServer(Logger logger, int port) {
      logger_        = logger;
      c3LockPort_    = port;
      c3LockAddress_ = "tcpp:" + port;
      c3LockRun_     = true;
      childId_       = 1;
      childThreads_  = new Vector<C3LockServerThread>();
      c3Locks_       = new Hashtable<String, ReentrantLockExt>();
   }
   
   /**
    * Returns the unique c3Lock reference.
    * @param logger - Hosting logger.
    * @param port - TCP listen port for the server.
    * @return The C3Lock server.
    */
   public synchronized static JC3ApiC3LockServer getInstance(
      Logger logger, int port) {
      if (c3LockServer_ == null) {
         c3LockServer_ = new JC3ApiC3LockServer(logger, port);
         logger.info("C3LOCK server " + c3LockServer_.c3LockAddress_ 
            + " created !");
      }
      return c3LockServer_;
   }

   /**
    * Releases the unique instance of the c3Lock.
    */
   public synchronized static void releaseInstance() {   
      c3LockServer_ = null;
   }

   /**
    * Stops the server. If the server is running, calling this method
    * will wake it up and force him to quit once all pending threads
    * have terminated.
    * @throws CommException
    */
   public synchronized void stopServer() throws CommException {
      c3LockRun_ = false;
      
      logger_.info("Stopping C3 Lock server ...");
      
      // In order to wake-up the server, we need to raise a connection
      String connAddress = "tcpa:127.0.0.1:" + c3LockPort_;
      Connector connector = null;
      Connection connection = null;
      try {
         connector = ConnectorCreator.createConnector(connAddress);
         connection = connector.connect(2000);
         Thread.sleep(200);
      }
      catch (InterruptedException e) { }
      finally {
         if (connector != null) {
            if (connection != null)             
               connector.disconnect(connection);            
            connector.destroy();
         }
      }
   }

   /**
    * Checks the state of the server.
    * @return <i>true</i> if the server is to keep running.
    */
   private synchronized boolean runServer() {
      return c3LockRun_;
   }

   /**
    * This method is invoked by the C3Lock thread in order to lock a resource
    * referenced by a specific name.
    * @param name - The name of the C3LOCK.       
    * @param timeout - Maximum waiting time.
    * @return A boolean which indicates the status of the operation.
    */
   private boolean lock(String name, long timeout) throws InterruptedException {
      ReentrantLockExt lock = null;
      synchronized (c3Locks_) {
         lock = c3Locks_.get(name);
         if (lock == null) {
            lock = new ReentrantLockExt();
            c3Locks_.put(name, lock);     
         }
      }

      if (lock.isLocked() && lock.isHeldByCurrentThread()) {
         logger_.warn("Current thread is already owning lock `" + name + "'");
         return true;
      }
      if (lock.tryLock(timeout, TimeUnit.MILLISECONDS))  
         return true;         
      else
         return false;
   }

   /**
    * This method is invoked by the C3Lock thread in order to unlock a resource
    * referenced by a specific name.
    * @param name - The name of the C3LOCK.       
    * @return A boolean which indicates the status of the operation.
    */
   private boolean unlock(String name) {
      ReentrantLockExt lock = null;
      synchronized (c3Locks_) {
         lock = c3Locks_.get(name);
      }
      if (lock != null) {
         if (!lock.isLocked()) {
            logger_.warn("Received attempt to unlock `" + name 
               + "' which is not locked");
         }
         else if (lock.isHeldByCurrentThread()) {
            lock.unlock();
            return true;
         }
         else {
            logger_.warn("Received attempt to unlock `" + name 
               + "' by a thread not owning the lock");          
         }
      }
      return false;     
   }

   /**
    * This method is invoked by the C3Lock thread in order to check if
    * a resource is locked.
    * @param name - The name of the C3LOCK.        
    * @return A boolean which indicates the status of the operation.
    */
   private boolean isLocked(String name) {
      boolean locked = false;
      ReentrantLockExt lock = null;
      synchronized (c3Locks_) {
         lock = c3Locks_.get(name);
      }
      if (lock != null)
         locked = lock.isLocked();
      return locked;         
   }

   /**
    * Static inner class used to add the {@code getOwnerStr()} method to ReentrantLock.
    */
   static class ReentrantLockExt extends ReentrantLock {
     public String getOwnerStr() {
       Thread t = getOwner();
       if (t != null) {
         return t.getName();
       }

       return "none";
     }
   }

   /**
    * This method releases all locks held by the current thread.
    * This is called whenever a client thread ends.
    */
   private void unlockAll() {
      synchronized (c3Locks_) {
         Set<String> s = c3Locks_.keySet();
         Iterator<String> keysIter = s.iterator();
         while (keysIter.hasNext()) {
           String name = (String) keysIter.next();
           ReentrantLockExt lock = c3Locks_.get(name);
           if (lock.isLocked() && lock.isHeldByCurrentThread()) {
             logger_.warn("Releasing lock `" + name + "' !");
             lock.unlock();
           }
         }
      }
   }

   /**
    * This method returns the list of all C3LOCKs as well as their state.
    * @return A List of sting corresponding to C3LOCK and their states.
    */
   private List<String> getLockInfos() {
      List<String> infos = null;      
      synchronized (c3Locks_) {
         Set<String> s = c3Locks_.keySet();
         Iterator<String> keysIter = s.iterator();
         while (keysIter.hasNext()) {
           String name = (String) keysIter.next();
           ReentrantLockExt lock = c3Locks_.get(name);
           if (infos == null)
              infos = new ArrayList<String>();
           String lockLine = "lock `" + name + "' ";
           if (lock.isLocked())
              lockLine += "locked by " + lock.getOwnerStr();
           else
              lockLine += "unlocked";
           infos.add(lockLine);
         }
      }      
      return infos;
   }

   /**
    * This method is called by the run() method in order to create a new
    * specialized thread for a request.
    * @param connector - Connector to use.
    * @param connection Connection to work on.
    */
   private C3LockServerThread createChildThread(
      Connector connector, Connection connection) {
      logger_.debug("Creating new C3LockServerThread `" + childId_ + "' and adding to pool...");
      C3LockServerThread newChild = 
         new C3LockServerThread(connector, connection, childId_++);
      synchronized (childThreads_) {
         childThreads_.add(newChild);
      }
      return newChild;
   }

   /**
    * This method is called whenever a child thread ends. It is removed 
    * from the pool and the main thread is notified.
    * @param child - The thread reference that has ended.
    * @param id - The id of the thread that returned.
    */
   private void disposeChildThread(C3LockServerThread child, long id) {
      logger_.debug("C3LockServerThread `" + id + "' has finished, removing from pool...");
      synchronized (childThreads_) {
         if (childThreads_.removeElement(child))
            logger_.debug("Ok, thread successfully removed !");
         else
            logger_.error("Error, thread not found in pool !");
         childThreads_.notify();
      }
   }

   /**
    * This method is called by the main thread to wait for the pending
    * child threads to terminate.
    */
   private void waitForChilds() {     
      synchronized (childThreads_) {
         while (childThreads_.size() > 0) {
            logger_.info("Waiting for childs... still " + childThreads_.size() 
               + " threads busy");
            try {         
               childThreads_.wait();
            }
            catch (InterruptedException e) { }
         }
      }
      logger_.debug("Ok, all child threads terminated !");              
   }
   
   /*
    * This is the main request processing loop performed by the server whenever
    * it is started. On a communication error, the error is logged and the
    * server waits for the pending child threads before ending.
    */
   public void run() {      
      Connector connector = null;
      try {
         connector = ConnectorCreator.createConnector(c3LockAddress_);
         logger_.info("C3LOCK server " + c3LockAddress_ + " ready !");
         for (;;) {
            Connection connection = connector.connect();
            if (runServer()) 
               createChildThread(connector, connection).start();
            else {
               logger_.info("C3LOCK server ending ...");
               connector.disconnect(connection);
               break;
            }
         }
      } catch (CommException e) {
         logger_.error("C3LOCK Server exception: " + e);
      }
      waitForChilds();
      if (connector != null) {
         try {
            connector.destroy();
         } catch (CommException e) { }  
      }
      logger_.info("C3LOCK server " + c3LockAddress_ + " stopped !");
   } 

   /**
    * Inner class which implements the specialized C3LOCK server thread.
    */
   private class C3LockServerThread extends Thread  {

      /**
       * The connector used to communicate with the client.
       */
      private Connector connector_;

      /**
       * The connection with the client.
       */
      private Connection connection_;

      /**
       * The thread ID (unique).
       */
      private long id_;

      /**
       * Constructs a new specialized thread for processing a C3LOCK client.
       * @param connector - Connector to use.
       * @param connection - Connection to work on.
       * @param id - The id of the thread.
       */
      public C3LockServerThread(Connector connector, Connection connection, 
         long id) {
         super();
         connector_ = connector;
         connection_ = connection;
         id_ = id;
      }

      /**
       * The run method for the C3LOCK client.
       * This is the main method where the requests of one client are processed.
       */
      public void run() {
         try {
            connection_.establish();
            JC3ApiC3LockBase c3Lock = 
               new JC3ApiC3LockBase(logger_, true) {
                  public Connection getConnection() {
                     return connection_;
                  }
               };

            for (;;) {
               // Wait up to 15 minutes for the next client frame
               List<String> c3Frame = c3Lock.readFrame(900000L); 
               if ((c3Frame == null) || (c3Frame.size() == 0)) {
                  logger_.warn("C3LOCK bad frame received");
                  continue;
               }

               String c3Command = (String) c3Frame.get(0);
               String logLine = "C3LOCK `" + c3Command + "' command";
               String lockName = (String) c3Frame.get(1);

               List<String> sendResult = new ArrayList<String>();
               sendResult.add(c3Command);
               sendResult.add(lockName);

               if (c3Command.equals("ALIVE")) {
                  sendResult.add("OK");
               }
               else if (c3Command.equals("HALT")) {
                  // Stop server !
                  stopServer();
                  sendResult.add("OK");
               }
               else if (c3Command.equals("INFOS")) {
                  // Build the response as a sequence of infos
                  sendResult.add("OK");
                  List<String> infos = getLockInfos();
                  if (infos != null) {
                     Iterator<String> i = infos.iterator();
                     while (i.hasNext()) {
                        String line = (String) i.next();
                        sendResult.add(line);
                     }
                  }
               }
               else if (c3Command.equals("LOCK")) {
                  if (c3Frame.size() != 4) {
                     sendResult.add("KO");
                     sendResult.add("C3LOCK invalid parameters");
                  }
                  else {
                     String c3Name = (String) c3Frame.get(2);
                     long c3Timeout = Long.parseLong((String) c3Frame.get(3));
                     logLine += " (" + c3Name + ", TO " + c3Timeout + "ms)";
                     if (lock(c3Name, c3Timeout))
                        sendResult.add("OK");
                     else
                        sendResult.add("KO");
                  }
               }
               else if (c3Command.equals("UNLOCK")) {
                  if (c3Frame.size() != 3) {
                     sendResult.add("KO");
                     sendResult.add("C3LOCK invalid parameters");
                  }
                  else {
                     String c3Name = (String) c3Frame.get(2);
                     logLine += " (" + c3Name + ")";
                     if (unlock(c3Name))
                        sendResult.add("OK");
                     else
                        sendResult.add("KO");
                  }
               }
               else if (c3Command.equals("LOCKED")) {
                  if (c3Frame.size() != 3) {
                     sendResult.add("KO");
                     sendResult.add("C3LOCK invalid parameters");
                  }
                  else {
                     String c3Name = (String) c3Frame.get(2);
                     logLine += " (" + c3Name + ")";
                     if (isLocked(c3Name))
                        sendResult.add("OK");
                     else
                        sendResult.add("KO");
                  }
               }
               else {
                  sendResult.add("KO");
                  sendResult.add("C3LOCK invalid command `" + c3Command + "'");
               }
               logLine += " " + sendResult.get(2);
               logger_.info(logLine);
               c3Lock.writeFrame(sendResult);
            }
         }
         catch (ConnectionClosedByPeerException e) {
            logger_.debug("Ok, C3LOCK client closed session");
         }
         catch (InterruptedException e) {
            logger_.warn("C3LOCK server interrupted exception: " + e);
         }
         catch (CommException e) {
            logger_.warn("C3LOCK server communication exception: ", e);         
         }
         finally {
            unlockAll();
            try {
               connector_.disconnect(connection_);
            } catch (CommException e) {
               logger_.error("Failed to disconnect: " + e);
            }            
            disposeChildThread(this, id_);
         }
      }
   }

   /**
    * Displays the command invocation and options.
    */
   private static void usage() {
      System.err.println("Usage: <JC3ApiC3LockServer> <listen port>");
      System.err.println("<listen port> = tcp_port");
      System.err.println(
         "Example: JC3ApiC3LockServer 12050");
      System.exit(1);
   }

   /**
    * The main method of the JC3ApiC3LockServer.
    * @param args - The TCP listen port of the server.
    */
   public static void main(String[] args) throws Exception {
      if (args.length != 1) usage();
      PropertyConfigurator.configure("jc3api-log4j-c3locksrv.properties");

      Logger logger = Logger.getLogger(JC3ApiC3LockServer.class);
      JC3ApiC3LockServer server = 
         JC3ApiC3LockServer.getInstance(logger, Integer.parseInt(args[0]));
      server.start();
      server.join();
      JC3ApiC3LockServer.releaseInstance();
   }

   public Connection getConnection() {
      return null;
   }
}
