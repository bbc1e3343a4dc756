/**
 * Starts the program by creating a DrawingBoard.
 */
public class Test {
	public static void main(String[] args) {
		new DrawingBoard();
	}
}
