/**
 * A player: state 0 plays on this phone, 1 is the computer, 2 a player on another phone.
 */
public class Penguin {
	private int state;
	private final String name;
	private final int type;
	private final int level;
	private int team;
	// Fish won so far and the cells they came from
	int fish, cells;

	public Penguin( int state, String name, int type, int level ) {
		this.state = state;
		this.name = name;
		this.type = type;
		this.level = level;
	}

	public final int getState(){ return state; }

	public final String getName(){ return name; }

	public final int getTeam(){ return team; }

	public final int getType(){ return type; }

	public final int getLevel(){ return level; }

	public final int getFish(){ return fish; }

	final void setTeam( int team ){ this.team = team; }

	final void setState( int state ){ this.state = state; }
}
