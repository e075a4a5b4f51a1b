package com.alnolix.de.jtest;

import com.alnolix.de.jlog.LogUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestListener;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Utility class to start and evaluate test cases that are specified by the JUnit framework.
 * <br>
 * This runner uses the java logging library & classes.
 */
public class JTestRunner extends TestSuite
{
	private boolean debug_   = false;
	private boolean verbose_ = false;
	private boolean stop_    = false;

	/**
	 * Run the test suite.
	 * 
	 * @param args The tests to run. Must be known by classloader.
	 */
	public static void main(String args[])
	{
		// doMain is an instance method so a subclass can override it; main only turns its return
		// value into the process exit code.
		System.exit((new JTestRunner()).doMain(args));
	}

	/**
	 * Overloadable main class to run the test suite.
	 * 
	 * @param args The tests to run. Must be known by classloader.
	 * @return Exit code for System.exit().
	 */
	public int doMain(String[] args)
	{
		// no arguments: show usage and exit
		if(args.length == 0)
		{
			usage();
			// Exits directly instead of returning a code, so an empty argument list never reaches
			// the suite or the report.
			System. exit(1);
		}

		// Taken before argument parsing so the reported duration also covers loading the test
		// classes.
		Date start = new Date();

		println("Starting test at " + start);

		// Collects class names that could not be loaded; any entry here marks the whole run as
		// FAILED in report().
		Vector errors = new Vector();

		println("Constructing suite:");

		for(int i=0; i<args.length; i++)
		{
			String class_name = args[i];

			// Options and class names may be mixed in any order, but a class added before an
			// option only sees that option at run time, because flags are read when the tests run.
			if(class_name.startsWith("--"))
			{
				if(class_name.compareTo("--debug") == 0)
				{
					println("    Setting debug mode");
					debug_ = true;
				}
				else if(class_name.compareTo("--verbose") == 0)
				{
					println("    Setting verbose mode");
					verbose_ = true;
				}
				else if(class_name.compareTo("--stop") == 0)
				{
					println("    Will stop on first error");
					stop_ = true;
				}
				else
				{
					println("** JTestRunner: Invalid command line option: " + class_name);
					usage();
					System.exit(1);
				}
			}
			else
			{
				try
				{
					println("    Adding test suite " + class_name);
					// Any exception, including one raised by addTestSuite for an unsuitable class,
					// is recorded as "not found" instead of aborting, so the remaining classes
					// still get added.
					addTestSuite(Class.forName(class_name).asSubclass(junit.framework.TestCase.class));
				}
				catch(Exception e)
				{
					// will print when suite is finished
					errors.addElement("Class " + class_name + " not found!");
				}
			}
		}

		// Runs after parsing, so the root logger level reflects --debug and --verbose.
		configureLogging();

		// The exit code depends only on test failures and errors; construction errors change the
		// printed status but not this value.
		int retval = report(errors, runTests(this, errors));

		Date end = new Date();

		// Integer division truncates, so a run of 1999 ms is reported as 1 second.
		long seconds = (end.getTime() - start.getTime()) / 1000;

		println("Ending test at " + end + ". Test ran " + seconds + " seconds.");

		return retval;
	}

	/**
	 * 
	 * @param suite The test suite to run
	 * @param errors The errors that occured by collection the test suite.
	 * @return A TestResult containing all data from test runtime.
	 */
	public TestResult runTests(TestSuite suite, Vector errors)
	{
		TestResult result = new TestResult();

		// Exactly one listener is attached: the verbose one prints a line per test, the minimal
		// one prints a single character per test.
		if(debug_ || verbose_)
		{
			println();
			result.addListener(getVerboseReporter());
		}
		else
			result.addListener(getMinimalReporter());

		print("Running suite: ");
		if(debug_ || verbose_)
			println();

		// Dispatches to run() and runTest() below, which is where --stop takes effect.
		suite.run(result);
		println();

		return result;
	}

	/* @see junit.framework.TestSuite#run(junit.framework.TestResult) */
	public void run(TestResult result)
	{
		super.run(result);
	}

	/* @see junit.framework.TestSuite#runTest(junit.framework.Test, junit.framework.TestResult) */
	public void runTest(Test test, TestResult result)
	{
		getLogger().finest("Running test " + test);
		super.runTest(test, result);

		// wasSuccessful() covers the whole result so far, so once any test has failed, every later
		// runTest call would stop the run; with --stop the first failure ends it.
		if(!result.wasSuccessful() && stop_)
		{
			println("  ** non successful test: " + test);
			println("  ** STOP.");
			// TestResult.stop() only sets a flag; TestSuite checks it before each following test.
			result.stop();
		}
		else
		{
			if(!result.wasSuccessful())
			{
				getLogger().fine("failed test " + test);
			}
		}
	}

	/**
	 * Log handler for regular and xml output, verbosity setting, debugging output.
	 *
	 * @return True on success.
	 */
	protected boolean configureLogging()
	{
		try
		{
			println("Will log to: jtest.log and jtest.xml.log");

			// Both files are opened relative to the working directory and, with the default
			// FileHandler settings, overwritten on each run.
			FileHandler plain_log = new FileHandler("jtest.log");
			FileHandler xml_log   = new FileHandler("jtest.xml.log");

			// Set the formatters
			plain_log.setFormatter(new SimpleFormatter());
			xml_log.setFormatter(new XMLFormatter());

			// Set the levels of the handlers: Log everything.
			plain_log.setLevel(Level.ALL);
			xml_log.setLevel(Level.ALL);

			// Set the level of the root logger
			if(debug_)
			{
				// Level of the root logger: ALL for --debug, FINER for --verbose, FINE otherwise,
				// so FINE messages always reach the files.
				Logger.getLogger("").setLevel(Level.ALL);
			}
			else if(verbose_)
			{
				Logger.getLogger("").setLevel(Level.FINER);
			}
			else
			{
				Logger.getLogger("").setLevel(Level.FINE);
			}

			// log everything to the files. 
			Logger.getLogger("").addHandler(plain_log);
			// The handlers are added to the root logger and never removed; calling this twice
			// would write every record twice.
			Logger.getLogger("").addHandler(xml_log);

			getLogger().finest("JTest DEBUG logging (finest)");
			getLogger().finer("JTest VERBOSE logging (finer)");
			getLogger().fine("JTest Always in file (fine)");
		}
		catch(IOException ioe)
		{
			println("IOException while creating FileHandler: " + ioe.toString());
			return false;
		}

		return true;
	}

	/** Print status, results, report. Returns exit code suitable for System.exit(). */
	private int report(final Vector errors, final TestResult result)
	{
		int numberOfTests   = result.runCount();
		int numberOfErrors  = result.errorCount();
		int numberOfReports = result.failureCount();
		// runCount includes failed and erroneous tests, so the successes are what remains, e.g. 10
		// run, 1 error, 2 failures gives 7 ok.
		int numberOfSuccess = numberOfTests - numberOfErrors - numberOfReports;

		boolean successful = result.wasSuccessful();

		String finalStatus;

		/* if we have errors in which the showed up while collecting the suite, consider the run a fail.
		 * Test results do not count then.
		 */
		if(errors.size() > 0 || !successful)
		{
			finalStatus = "FAILED!";
		}
		else
		{
			finalStatus = "OK.";
		}

		println("===============================");
		println("Ran " + numberOfTests + " test(s). Status: " + finalStatus);
		// Construction and test errors are listed only in verbose or debug mode; failures are
		// listed only in debug mode.
		report("Constructor errors", errors.elements(), verbose_ || debug_);
		report("Errors",   result.errors(),   verbose_ || debug_);
		report("Failures", result.failures(), debug_);

		println("===============================");
		// we want to print this finally:
		println("Summary: " + finalStatus + " (" + numberOfTests + " total. " + numberOfSuccess + " ok. " + numberOfReports + " failed, " + numberOfErrors + " error) " + (errors.size() > 0 ? errors.size() + " construction error(s)!" : ""));
		println();

		/*
		 * Return code bits:
		 * 2 failure
		 * 4 error
		 * Therefore, 6 means at least one error and at least one failure.
		 */
		int exit_code = 0;
		// Failures add 2 and errors add 4, so the values are 0, 2, 4 or 6.
		if(numberOfReports > 0)
			exit_code += 2;
		if(numberOfErrors > 0)
			exit_code += 4;

		return exit_code;
	}

	/** Nested calling for test report */
	private void report(final String description, final Enumeration iterate, boolean dbg_out)
	{
		// A null or empty enumeration prints nothing, not even the heading.
		if(iterate != null && iterate.hasMoreElements())
		{
			getLogger().fine("   " + description + ":");

			println(description + ":");

			while(iterate.hasMoreElements())
			{
				Object msg = iterate.nextElement();
				println("    " + msg);
				getLogger().fine("      " + msg);

				// Only test results carry a throwable; the strings from the construction error
				// list are printed without a stack.
				if(msg instanceof TestFailure)
				{
					TestFailure testFailure = (TestFailure) msg;
					getLogger().fine("      Stack: " + LogUtil.getStackTrace(testFailure.thrownException()));
				}
			}
		}
	}

	/** Usage */
	private static void usage()
	{
		println();
		println("Usage: Test [options] <class1> ...");
		println("  Options:");
		println("  --verbose: Verbose logging and output");
		println("  --debug:   Debug logging");
		println("  --stop:    Stop on first error");
		println("Runs all classes passed as TestCase.");
		println();
	}

	/** Package-level wrappers to write to stdout */
	static void print(String msg)
	{
		System.out.print(msg);
	}

	private static void println(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Package-level wrappers to write to stdout.
	 * <br>
	 *Prints an empty line.
	 */
	static void println()
	{
		JTestRunner.println("");
	}

	private TestListener getMinimalReporter()
	{
		// Prints "e" for an error, "F" for a failure and "." for a passing test, all on one line.
		return new TestListener()
		{
			// we need to remember errors per test,
			// so we can send it well-formated to logger, after test has finished.
			private boolean testIsOk = false;

			public void addError(Test test, Throwable exc)
			{
				// for this, we don't really need the exception; it's already logged.
				testIsOk = false;
				JTestRunner.print("e");
			}

			public void addFailure(Test test, AssertionFailedError afe)
			{
				testIsOk = false;
				JTestRunner.print("F");
			}

			public void endTest(Test test)
			{
				if(testIsOk)
					JTestRunner.print(".");
			}

			public void startTest(Test test)
			{
				testIsOk = true;
			}
		};
	}

	/** Returns TestListener that outputs using the Log package. */
	private TestListener getVerboseReporter()
	{
		return new TestListener()
		{
			private boolean testIsOk = false;

			public void startTest(Test test)
			{
				testIsOk = true;
			}

			public void addError(Test test, Throwable exception)
			{
				testIsOk = false;

				getLogger().fine("Exception: " + test + ": " + exception.toString()
							+ "(Stackdump will be included in report, see below)");

				// stack will be printed in report

				JTestRunner.print("exception: " + test + " caugth unexpected " + exception.toString());
			}

			public void addFailure(Test test, AssertionFailedError t)
			{
				/*
				 * NOTE: the logger will direct this to fine() and into file.
				 * All console output does NOT go through The log framework and must therefore be doubled.
				 */
				testIsOk = false;
				getLogger().fine("Failed:    " + test);
				JTestRunner.print("failed:    " + test);
			}

			public void endTest(Test test)
			{
				if(testIsOk)
				{
					getLogger().finer("okay:      " + test);

					JTestRunner.print("okay:      " + test);
				}
				
				// Ends the line for every test, whether it passed or its error or failure text was
				// printed.
				JTestRunner.println();
			}

			// TODO: un-hardcode name
			protected Logger getLogger()
			{
				return Logger.getLogger("ingenico.de.jtest");
			}
		};
	}

	/** @return Logger to use. */
	protected Logger getLogger()
	{
		return Logger.getLogger("ingenico.de.jtest");
	}
}
