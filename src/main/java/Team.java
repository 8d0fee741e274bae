import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class Team {
	public static final Random random = new Random();
	public static final int[] typeBySize = { 0, 4, 4, 3, 2 };

	private final Penguin[] members;

	public Team( int level, Penguin[] members, TeamRules rules, boolean autoBattle ) {
		this.members = members;
	}

	public final void setActive( Penguin member ) { }

	public final Penguin getMember( int i ){ return members[i]; }

	public final Penguin[] getMembers(){ return members; }

	public final void setResumed( boolean resumed ) { }

	public final Vector createOpponents() { return new Vector(); }

	public static boolean hasCustomTeam() { return CharacterScreen.unlocked; }

	public static Team read( DataInputStream dis, int localId ) throws IOException { return null; }

	public final void write( DataOutputStream dos ) throws IOException { }
}
