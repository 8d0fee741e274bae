import java.util.Vector;

public final class BattleScreen {
	public BattleScreen( String hostName, Penguin[] members, Vector ready, Team savedTeam ) { }

	public final void show() { }

	public final void update() { }

	public final Match getMatch() { return null; }
}
