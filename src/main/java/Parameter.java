/*
 * Declares a named setting with reset, double access and a formatted field.
 */
import javax.swing.JFormattedTextField;

public interface Parameter {
	public void reset();

	public void setValue();

	public double getDouble();

	public void setField(JFormattedTextField jField);

	public String getName();

}
