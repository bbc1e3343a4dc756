import javax.swing.JFormattedTextField;

/** 
 * A named parameter holding a double value that is read from a text field.
 */
public class DoubleParameter implements Parameter
{
	/** The name of this parameter. */
	public String name;
	/** The default value of this parameter. */
	public final double defaultValue;
	/** The current value of this parameter. */
	public double value;
	/** The FormattedTextField this parameter is read from. */
	public JFormattedTextField field;
	
	/**
	 * Initiates this parameter with a name and default value (a double).
	 * @param nm the name of this parameter.
	 * @param defVal the default (and initial current) value of this parameter.
	 */
	public DoubleParameter(String nm, double defVal)
	{
		name = nm;
		defaultValue = defVal;
		value = defaultValue;
	}
	
	public void reset()
	{
		// Only the field changes; value keeps its old number until setValue reads the field.
		field.setValue(defaultValue);
	}
	
	public void setValue()
	{
		// The field can hold a Long for a whole number or a Double otherwise, and both become a
		// double. Any other type, or null, fails here.
		if(field.getValue() instanceof Long)
			value = ((Long)field.getValue()).longValue();
		else
			value = (Double)field.getValue();
	}
	
	public double getValue() { return value; }
	
	public double getDouble() { return value; }
	
	public void setField(JFormattedTextField f) { field = f; }
	
	public String getName() { return name; }
}
