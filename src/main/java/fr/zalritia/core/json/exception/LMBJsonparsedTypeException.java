/*
 * Checked exception recording a failed conversion: the target type, the source type and the
 * offending value.
 */
package fr.zalritia.core.json.exception;

public class LMBJsonparsedTypeException extends Exception
{
	private Class<?> dest;
	private Class<?> source;
	private Object value;

	public LMBJsonparsedTypeException(Class<?> dest, Class<?> source, Object value)
	{
		this.dest = dest;
		this.source = source;
		this.value = value;
	}
	
	
	@Override
	public String getMessage()
	{
		// The details come first, then the superclass message on a new line; these constructors
		// give the superclass none.
		return getDetails() + "\n" + super.getMessage();
	}
	
	
	public String getDetails()
	{
		return "Source value is "+value+" from class "+source.getName()+" but tried to castValue as "+dest.getName();
	}

	public Class<?> getDest()
	{
		return dest;
	}

	public Class<?> getSource()
	{
		return source;
	}

	public Object getValue()
	{
		return value;
	}
}
