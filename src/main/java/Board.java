/**
 * Holds a board's difficulty level and name as plain public fields.
 */
public final class Board {

	public int level;

	public String name;

}
