/*
 * Runs a game on the shared Team: update turns key presses into cursor moves and plays, tick
 * advances one step, and paint draws the board, cursor, penguins and top bar from the team's
 * state. prepare must run before tick or paint, since both use the board view it builds. Every
 * play made here is passed to play, which applies it through Team.play, sends it when there is a
 * match, and keeps a byte copy of the team for resuming. Events from the match's thread meet the
 * game thread only through the locked event queue. The overlay, when set, takes over input and
 * stepping until finishScreen clears it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A running game: board view, cursor input, the computer players and the overlay screen. With a
 * match, moves made here are sent and the match's events, queued by its reader thread, are handled
 * in tick; the host waits for its start (4) and a 10 from each client before play begins.
 */
public final class GameSession implements ConnectionListener {
	// Seat colours
	private static final int[] colours = { 0xE03020, 0x3050E0, 0x20A040, 0xF0C010 };
	// The team of the running non-quick game after its last turn
	private static byte[] savedGame;

	final Team team;
	private final boolean quick;
	private final Match match;
	private final Vector events = new Vector();
	private BattleController controller;
	private Vector opponents;
	private Animation view;
	Screen overlay;
	/**
	 * cursor is a cell index, row * Team.cols + column; pick is the chosen penguin or -1; while
	 * waiting is above zero no one may play.
	 */
	int cursor, pick = -1, waiting;

	public GameSession( Team team, boolean quick ) {
		this( team, quick, null );
	}

	public GameSession( Team team, Match match ) {
		this( team, false, match );
		match.setListener( this );
		// Without a connection, waiting is 1 plus one for each member in state 2; with two such
		// members it starts at 3, and each event 4 or 10 in tick lowers it.
		if( match.getConnection() == null ){
			waiting = 1;
			for( int i = 0; i < team.getMembers().length; i++ ){ if( team.getMember( i ).getState() == 2 ){ waiting++; } }
		}
	}

	private GameSession( Team team, boolean quick, Match match ) {
		this.team = team;
		this.quick = quick;
		this.match = match;
		// Every session gets its own controller and opponents; setController and setOpponents can
		// replace them later.
		controller = new BattleController( team, this );
		opponents = team.createOpponents();
	}

	public final void prepare() { view = new Animation( team.rows ); }

	// A new game replaces the kept one; a resumed one goes on where it stopped
	public final void start() {
		// The cursor starts at the middle cell; with 8 rows and 7 columns that is 4 * 7 + 3 = 31.
		cursor = team.rows / 2 * Team.cols + Team.cols / 2;
		if( !quick && !team.resumed ){ keep(); }
	}

	private boolean localTurn() {
		// Only a player of state 0 is played from this phone's keys.
		return waiting <= 0 && overlay == null && !team.over() && team.getMember( team.active ).getState() == 0;
	}

	public final void update() {
		if( overlay != null ){ overlay.onInput( this ); return; }
		final int r = cursor / Team.cols, c = cursor % Team.cols;
		// Each move is kept within the board, so the cursor never wraps to the next row.
		if( InputHandler.isPressed( 0 ) && c > 0 ){ cursor--; }
		if( InputHandler.isPressed( 1 ) && c < Team.cols - 1 ){ cursor++; }
		if( InputHandler.isPressed( 2 ) && r > 0 ){ cursor -= Team.cols; }
		if( InputHandler.isPressed( 3 ) && r < team.rows - 1 ){ cursor += Team.cols; }
		// The right soft key first drops a pick, and ends the game only when nothing is picked.
		if( InputHandler.isPressed( 10 ) ){
			if( pick < 0 ){ MainCanvas.endGame(); return; }
			pick = -1;
		}
		// While placing, the cursor cell takes the active player's next unplaced penguin;
		// otherwise a penguin of the active player is picked, and any other cell moves the picked
		// one there.
		if( ( InputHandler.isPressed( 4 ) || InputHandler.isPressed( 9 ) ) && localTurn() ){
			final int p = team.penguinAt( cursor );
			if( team.placing() ){ play( team.unplaced( team.active ), cursor, true ); }
			else if( p >= 0 && p / team.per == team.active ){ pick = p; }
			else if( pick >= 0 ){ play( pick, cursor, true ); }
		}
	}

	// Plays a placement or move if legal, sends it when made here, and keeps the game
	final void play( int p, int c, boolean send ) {
		// Team.play decides legality; an illegal choice changes nothing and leaves the pick in
		// place.
		if( team.play( p, c ) ){
			pick = -1;
			// Event 5 is penguin and cell as one byte each; a received one is replayed with send
			// false, so it is not sent back.
			if( send && match != null ){ match.send( new Event( new byte[]{ (byte)p, (byte)c }, 5 ) ); }
			if( !quick ){ keep(); }
		}
	}

	private void keep() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// If writing fails, the earlier saved copy stays.
			team.write( new DataOutputStream( bytes ) );
			savedGame = bytes.toByteArray();
		} catch( IOException e ) { }
	}

	public final void tick() {
		if( overlay != null ){ overlay.onStep( this ); return; }
		// A non-negative result is a cell; the pick is dropped and a ProgressIndicator overlay is
		// started at that cell's row and column, ending this tick.
		final int c = team.removeStuck();
		if( c >= 0 ){
			pick = -1;
			overlay = new ProgressIndicator( view, team.getMember( team.active ), c / Team.cols, c % Team.cols, 0 );
			overlay.update();
			return;
		}
		if( team.over() ){ finish(); return; }
		Event e = null;
		// One event is taken per tick, under the same lock handleMessage uses from the match
		// thread.
		synchronized( events ){ if( !events.isEmpty() ){ e = (Event)events.elementAt( 0 ); events.removeElementAt( 0 ); } }
		if( e != null ){
			// A -5, whether from the host closing or from a lost connection, ends the game with a
			// message.
			if( e.getType() == -5 ){
				MainCanvas.endGame();
				MainCanvas.showMessage( Locale.get( 14 ), Locale.get( 97 ) );
				return;
			}
			if( e.getType() == 5 ){ play( e.getData()[0], e.getData()[1], false ); }
			else if( e.getType() == 4 || e.getType() == 10 ){ waiting--; }
		}
		final Penguin m = team.getMember( team.active );
		view.setActive( localTurn() );
		MainCanvas.setSlots( localTurn() ? 0 : -1, pick >= 0 ? 3 : 2 );
		MainCanvas.setStatusText( waiting > 0 ? Locale.get( 63 ) : Locale.format( team.placing() ? 61 : 62, m.getName() ) );
		// The controller runs only once nothing is awaited and the active player is one of the
		// opponents.
		if( waiting <= 0 && opponents.contains( m ) ){ controller.tick(); }
	}

	// The end: a win when a player of this phone has most fish (ties on cells)
	private void finish() {
		final Penguin[] m = team.getMembers();
		final Penguin w = m[team.winner()];
		Penguin p = null;
		boolean win = false;
		for( int i = 0; i < m.length; i++ ){
			// win is set if any state-0 player ties the winner on both fish and cells; p ends as
			// the last member of level 8.
			win |= m[i].getState() == 0 && m[i].fish == w.fish && m[i].cells == w.cells;
			if( m[i].getLevel() == 8 ){ p = m[i]; }
		}
		// A finished non-quick game can no longer be resumed.
		if( !quick ){ savedGame = null; }
		MainCanvas.finishGame( m, win && !Team.hasCustomTeam() ? p : null, win );
	}

	public final void paint() {
		final Graphics g = MainCanvas.currentGraphics;
		g.setColor( 0x1060A0 );
		g.fillRect( 0, 0, 240, 320 );
		final int[] t = new int[team.board.length];
		// Targets are shown only on a local turn: for the next unplaced penguin while placing,
		// else for the picked one; otherwise n is 0.
		final int p0 = team.placing() ? team.unplaced( team.active ) : pick, n = localTurn() && p0 >= 0 ? team.targets( p0, t ) : 0;
		for( int c = 0; c < team.board.length; c++ ){
			if( team.board[c] > 0 ){
				// toScreenY gives a point three quarters down the cell, so subtracting h * 3 / 4
				// gives the tile's top.
				final int x = view.toScreenX( c / Team.cols, c % Team.cols ), y = view.toScreenY( c / Team.cols ) - view.h * 3 / 4;
				g.drawImage( MainCanvas.getTileImage( 0, team.board[c] - 1 ), x, y, Graphics.TOP | Graphics.HCENTER );
				hex( g, x, y, 0x406080 );
			}
		}
		g.setColor( 0xF08020 );
		for( int c = 0; c < team.board.length; c++ ){
			// Each fish is a 4-pixel square, 6 pixels apart from 8 left of the centre: three fish
			// at x - 8, x - 2 and x + 4.
			for( int f = 0; f < team.board[c]; f++ ){ g.fillRect( view.toScreenX( c / Team.cols, c % Team.cols ) - 8 + f * 6, view.toScreenY( c / Team.cols ) - 2, 4, 4 ); }
		}
		for( int i = 0; i < n; i++ ){ hex( g, view.toScreenX( t[i] / Team.cols, t[i] % Team.cols ), view.toScreenY( t[i] / Team.cols ) - view.h * 3 / 4, 0x20E040 ); }
		for( int p = 0; p < team.pos.length; p++ ){
			if( team.pos[p] >= 0 ){
				final int r = team.pos[p] / Team.cols, x = view.toScreenX( r, team.pos[p] % Team.cols ), y = view.toScreenY( r ) - 1;
				g.setColor( colours[p / team.per] );
				// The shadow ellipse shows the seat colour; the picked penguin is drawn 4 pixels
				// higher.
				g.fillArc( x - 13, y - 4, 26, 10, 0, 360 );
				view.drawImage( view.getFrame( 0, 0, 0, p / team.per ), x, p == pick ? y - 4 : y, Animation.getAnchor( 0 ) );
			}
		}
		if( view.active ){
			final int x = view.toScreenX( cursor / Team.cols, cursor % Team.cols ), y = view.toScreenY( cursor / Team.cols ) - view.h * 3 / 4;
			hex( g, x, y, 0xFFFF00 );
			// The second outline, one pixel lower, alternates colour with pulseLevel, so the
			// cursor blinks.
			hex( g, x, y + 1, MainCanvas.pulseLevel == 1 ? 0xFF8000 : 0xFFFF00 );
		}
		if( overlay != null ){ overlay.draw(); }
		// Top bar: portrait, seat colour and fish of every player, the one to play framed
		final Image bar = MainCanvas.getGuiImage( 4 );
		g.drawImage( bar, 0, 0, Graphics.TOP | Graphics.LEFT );
		// Each player gets an equal share of the 240-pixel width: 60 pixels each with four.
		final int s = 240 / team.getMembers().length, y = bar.getHeight() / 2;
		for( int i = 0; i < team.getMembers().length; i++ ){
			final Image face = MainCanvas.getPortrait( team.getMember( i ).getLevel(), false );
			final int x = i * s + 4, fh = face.getHeight();
			g.setColor( colours[i] );
			g.fillRect( x, y - fh / 2 - 2, fh + 4, fh + 4 );
			if( i == team.active ){ g.setColor( 0xFFFFFF ); g.drawRect( x - 1, y - fh / 2 - 3, fh + 5, fh + 5 ); }
			g.drawImage( face, x + 2, y, Graphics.VCENTER | Graphics.LEFT );
			MainCanvas.smallFont.drawString( g, String.valueOf( team.getMember( i ).fish ), x + fh + 8, y, Graphics.VCENTER | Graphics.LEFT );
		}
	}

	// Outline of the hexagonal cell whose tile has its top centre at x, y
	private void hex( Graphics g, int x, int y, int colour ) {
		// a is half the tile width and b a quarter of its height; with a 32 by 36 tile the sides
		// run from y + 9 to y + 27 and the bottom point is at y + 36.
		final int a = view.w / 2, b = view.h / 4;
		final int[] px = { x, x + a, x + a, x, x - a, x - a, x }, py = { y, y + b, y + 3 * b, y + 4 * b, y + 3 * b, y + b, y };
		g.setColor( colour );
		for( int i = 0; i < 6; i++ ){ g.drawLine( px[i], py[i], px[i + 1], py[i + 1] ); }
	}

	public final void stop() {
		MainCanvas.setStatusText( null );
		// The listener is cleared before the channel is closed.
		if( match != null ){ match.setListener( null ); match.getChannel().close(); }
	}

	public final Match getMatch() { return match; }

	public final void setController( BattleController controller ) { this.controller = controller; }

	public final void setOpponents( Vector opponents ) { this.opponents = opponents; }

	public final void finishScreen() { overlay = null; }

	public final void handleMessage( Event event ) {
		// Called from the match's reader thread; tick removes events in the order they came.
		synchronized( events ){ events.addElement( event ); }
	}

	public final void handleAck( Event event ) { }

	/**
	 * A lost connection is queued as a -5 event, so tick ends the game on the game thread.
	 */
	public final void handleConnectionFailed( int id ) { handleMessage( new Event( -5 ) ); }

	public final void sendHandshake( int id ) { }

	public static byte[] getSavedGame() { return savedGame; }

	public static void save( DataOutputStream dos ) throws IOException {
		// The length goes first as a short; 0 stands for no saved game.
		dos.writeShort( savedGame == null ? 0 : savedGame.length );
		if( savedGame != null ){ dos.write( savedGame ); }
	}

	public static void load( DataInputStream dis ) throws IOException {
		final int n = dis.readShort();
		// A stored length of 0 restores no saved game.
		savedGame = n == 0 ? null : new byte[n];
		if( n > 0 ){ dis.readFully( savedGame ); }
	}
}
