/*
 * Runs the pre-game setup: a list with start and name entries and four team slots, plus sub-states
 * for choosing a slot's type, preset, icon or name, and for changing the profile icon and then its
 * name. Slot data and the profile are static, so they outlive instances; save and load move them
 * in one fixed order, and getTeam and getSlotNames build the team from them. update handles each
 * state's input and paint draws its extras. enterState always calls leaveState first, and
 * leaveState, not the confirm branch, writes icon_pos or selectedName back into the static data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Settings Menu Class
public final class SettingsMenu{
	// Listas
	private Menu settingsList, editForm, choiceForm, iconForm;
	private MenuItem startItem, nameItem;
	// Device slots
	private MenuItem optionItems[] = new MenuItem[4];
	/**
	 * One of the sl_ state constants; a new instance starts at 0, which is sl_process_settings.
	 */
	private int state;
	private final TextRenderer painter;
	private String titles[];
	// Slot values 
	private static int slotTypes[] = new int[4];
	private static String slotNames[] = new String[4];
	private static int slotIcons[] = new int[4];
	/**
	 * Reloaded from the locale by every constructor.
	 */
	private static String presetNames[];
	/**
	 * Index of each slot's preset, used both in presetNames and as a portrait index.
	 */
	private static int presetIndexes[] = new int[4];
	private final String[] iconNames;
	// Current position
	private int selectedSlot = -1, icon_pos = -1; 
	private String selectedName;
	// Management status	
	private static String curName = "";
	private static int curIcon = 0;
	// Parpadeo del cursor
	private int c_timer;
	private final int PAD, iconTop, iconY, labelPad, labelY, nameRight;


	// Settings screen
	public SettingsMenu(MenuStyle style, TextRenderer painter){
		this.painter = painter;

		// Load titles from locale
		titles = new String[]{			
				Locale.get(128), Locale.get(129),
				Locale.get(130), Locale.get(131)
		};

		// reset or load must have filled slotNames before construction, since each entry's length
		// is read; empty names get the locale defaults.
		final String[] defaultNames = Locale.getArray( 101 );
		for ( int i=0; i< slotNames.length; ++i) {
			if( slotNames[i].length() == 0 ){ slotNames[i] = defaultNames[i]; }
		}

		presetNames = Locale.getArray( 87 );
		iconNames = Locale.getArray( 102 );

		{	settingsList = new Menu(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, style);
		// List order is start, name, then slots 0 to 3; selectItem maps slot items back by
		// identity.
		settingsList.padding = 4;		startItem = MenuItem.create( null, Locale.get( 126 ) );	nameItem = MenuItem.create( null, Locale.get( 127 ) );
		for ( int i =0; i < 4; ++i) {
			// Each slot item gets one label, filled with the slot's type name when the list is
			// shown.
			optionItems[i] = MenuItem.create( "", new String[1] );	optionItems[i].layout = 1;
		}	settingsList.addItem( startItem );	settingsList.addItem( nameItem );
		// Settings
		settingsList.addItem( optionItems[0] ); settingsList.addItem( optionItems[1] );
		settingsList.addItem( optionItems[2] );	settingsList.addItem( optionItems[3] );	}
		// Layout comes from the font. With lineHeight 12, PAD is 4 and iconTop 20. With a 32-pixel
		// portrait, iconPad is 16, the icon row centers at iconY 36, and the label line starts
		// at labelY 56.
		PAD = painter.lineHeight / 3;	iconTop =( PAD << 1) + painter.lineHeight;
		final int iconPad =( MainCanvas.getPortrait(0, true).getHeight() >> 1);	iconY = iconTop + iconPad;
		labelY = iconY + iconPad + PAD;	labelPad = PAD;	nameRight = 230;
		// With the example above, formTop is 56 + 12 + 4 = 72. formBottom leaves room for GUI
		// image 5 at the bottom of a 320-pixel screen, and the icon form keeps a 2-pixel gap above
		// it.
		final int formTop = labelY + painter.lineHeight + PAD;	final int formBottom = 320 - MainCanvas.getGuiImage(5).getHeight();

		iconForm = Menu.createBox(null, 10, formTop, 220, formBottom - 2 - formTop, style);
		iconForm.padding = 4;
		choiceForm = Menu.createAnchoredBox(null, 120, Menu.topY, 220, 17, style);
		choiceForm.padding = 4;
	}


	public static int getDefaultIcon(){ return slotIcons[0]; }

	public static String getProfileName(){ return curName; }

	public static int getProfileIcon(){ return curIcon; }

	/**
	 * Counts slots that are not sl_type_none, then fills names in slot order, skipping empty
	 * slots. Example: player, preset, none, device gives three names: slot 0's name, its preset
	 * name and the device label.
	 */
	public static String[] getSlotNames(){
		int count = 0;

		for ( int i =0; i < slotTypes.length; ++i) { count +=( slotTypes[i] != sl_type_none ?1: 0); }

		final String[] names = new String[count];

		int index = 0;
		for ( int i =0; i < slotTypes.length; ++i) {
			switch( slotTypes[i] ) {
			case sl_type_device:
				names[index++] = Locale.get(129);
				break;

			case sl_type_preset:
				names[index++] = presetNames[presetIndexes[i]];
				break;

			case sl_type_player:
				names[index++] = slotNames[i];
				break;

			default:
				break;
			}
		}
		return names;
	}

	/**
	 * Uses the same count as getSlotNames to pick Team.typeBySize and builds one Penguin per used
	 * slot. With the reset defaults (player, then preset) count is 2: a PlayerPenguin with slot
	 * 0's name and icon 4, and a PresetPenguin for preset 0.
	 */
	public static Penguin[] getTeam(){
		int count = 0;

		for ( int i =0; i < slotTypes.length; ++i) { count +=( slotTypes[i] != sl_type_none ?1: 0); }

		final int typeTeam = Team.typeBySize[count];
		final Penguin[] slots = new Penguin[count];	int index = 0;

		for ( int i =0; i < slotTypes.length; ++i) {
			switch( slotTypes[i] ) {
			case sl_type_device:
				slots[index++] = new DeviceListOption( Locale.get(129), typeTeam, 0 );
				break;
			case sl_type_preset:
				slots[index++] = new PresetPenguin( presetNames[presetIndexes[i]], typeTeam, presetIndexes[i] );
				break;

			case sl_type_player:
				slots[index++] = new PlayerPenguin( slotNames[i], typeTeam, slotIcons[i] );
				break;

			default:
				break;
			}
		}
		return slots;
	}

	public final void show(int actual_state, boolean backwards) {			
		enterState( actual_state, backwards);		
	}

	// Carga parametros	
	public static void load(DataInputStream dis) throws IOException {
		// Reads curName, curIcon, four name and icon pairs, four types and four preset indexes.
		// The order must match save exactly, and every number is a single signed byte.
		curName = dis.readUTF();	curIcon = dis.readByte();
		for ( int i =0; i< slotNames.length; ++i) {	slotNames[i]= dis.readUTF();
		slotIcons[i] = dis.readByte();	}
		for ( int i =0; i< slotTypes.length; ++i) {	slotTypes[i]= dis.readByte(); }
		for ( int i =0; i< presetIndexes.length; ++i) { presetIndexes[i] = dis.readByte(); } }
	// Guardar parametros
	public static void save( DataOutputStream dos )throws IOException {
		dos.writeUTF(curName); dos.writeByte(curIcon);
		for ( int i =0; i< slotNames.length; ++i) { dos.writeUTF(slotNames[i]);
		dos.writeByte(slotIcons[i]); }
		for ( int i =0; i< slotTypes.length; ++i) { dos.writeByte(slotTypes[i]); }
		for ( int i =0; i< presetIndexes.length; ++i) { dos.writeByte(presetIndexes[i]); } }

	/**
	 * Every branch of sl_process_settings returns, so control never falls into the name editor
	 * case; the other cases return or break per branch.
	 */
	public final void update() {
		// Operaciones comunes
		switch(state) {
		// Lista de opciones
		case sl_process_settings:
			if(InputHandler.isPressed(10)){
				leaveState(); MainCanvas.setScreen(4, true); return;
			}else{
				// item is read before handleInput runs, so it is the entry that was selected when
				// this frame began.
				final MenuItem item = settingsList.getSelectedItem();
				if(settingsList.handleInput()){
					if(item == startItem){
						// Device slots need Bluetooth to be available, and there must be no more
						// of them than the maximum connection count. Example: three device slots
						// with a maximum of 2 shows the limit message formatted with "2".
						int deviceSlots=0;
						for ( int i = 0; i < slotTypes.length; i++) {	deviceSlots +=( slotTypes[i] ==sl_type_device?1:0); }
						if(deviceSlots > 0 &&!BluetoothDiscovery.isAvailable()){
							MainCanvas.showMessage(Locale.get(14), Locale.get(15)); return;
						}else if(deviceSlots > BluetoothDiscovery.getMaxConnections()){
							final String devices_limit = String.valueOf( BluetoothDiscovery.getMaxConnections() );
							MainCanvas.showMessage(Locale.get(43), Locale.format(13, devices_limit)); return;
						} else { leaveState(); MainCanvas.switchToScreen(7);	return; } }
					else if(item == nameItem){ enterState(sl_change_name, false);
					return;} else { selectItem(item); return; }
				}else{
					// A confirm key also selects the item when handleInput did not report a
					// selection.
					if(InputHandler.isPressed(9)||InputHandler.isPressed(4)){
						selectItem(item); return;
					}else{
						if(item == startItem || item == nameItem) {
							MainCanvas.setTopSlot(0);
							return;
						}	else { MainCanvas.setTopSlot(5); return; }
			}	}	}
		// Editor de nombres
		case sl_change_name:
			if(InputHandler.isPressed(10)){
				enterState(sl_process_settings, true);
			} else{	editForm.handleInput(); } return;
		// Elecciones
		case sl_type_selection: 
			if(InputHandler.isPressed(10)){
				enterState(sl_process_settings, true); return;
			}else if(InputHandler.isPressed(9) || InputHandler.isPressed(4)){
				// Confirm acts on the chosen type: player goes on to icon selection, preset to
				// preset selection, and device and none go back to the list.
				switch(slotTypes[selectedSlot]){
				case sl_type_player: enterState(sl_icon_selection, false); return;
				case sl_type_device: enterState(sl_process_settings, true); return;
				case sl_type_preset: enterState(sl_preset_selection, false); return;
				case sl_type_none: enterState(sl_process_settings, true); return;
				default: return;
				} }
			else{ if(InputHandler.isPressed(0)){
				// Opción previa
				slotTypes[selectedSlot]--;
				if(slotTypes[selectedSlot] < 0){ slotTypes[selectedSlot] =( selectedSlot >= 2? sl_type_none: sl_type_preset); }
				showHint(slotTypes[selectedSlot]); return;
			}else if(InputHandler.isPressed(1)){
				// Siguiente opción
				slotTypes[selectedSlot]++;
				// Stepping forward past the slot's last allowed type wraps to player. Example:
				// slot 1 at preset (2) becomes 3, which exceeds 2, so it becomes 0.
				if(slotTypes[selectedSlot] > (selectedSlot >= 2? sl_type_none: sl_type_preset)){ slotTypes[selectedSlot] = sl_type_player; }
				showHint(slotTypes[selectedSlot]); return; } }
			choiceForm.handleInput(); return;
		// --- Seleccionar preestablecido --
		case sl_preset_selection:
			if(!InputHandler.isPressed(9) && !InputHandler.isPressed(4)){
				// Left and right step through the nine presets; preset 8 gets top slot 4 unless a
				// custom team exists.
				if(moveIcon()){
					selectedName = presetNames[icon_pos];
					// Actualizar icono
					buildIconForm(); if(icon_pos==8&&!Team.hasCustomTeam()){MainCanvas.setTopSlot(4);
					return;}else{ MainCanvas.setTopSlot(0); return; } }
				else {	iconForm.handleInput();	break; }
			}

			// On confirm, preset 8 is refused without a custom team. Otherwise, returning to the
			// list makes leaveState store icon_pos as the slot's preset.
			if(icon_pos == 8 &&!Team.hasCustomTeam()){
				MainCanvas.showMessage(Locale.get(127), Locale.get(135));	return; }
			else{ enterState(sl_process_settings, true);	return; }

			// Cambiar icono
		case sl_icon_selection:
		case sl_change_profile_icon:
			// Confirm refuses icon 8 without a custom team. The profile path goes on to the
			// profile name, and the slot path goes on to the slot's name.
			if(InputHandler.isPressed(9) || InputHandler.isPressed(4)){
				if(icon_pos == 8 &&!Team.hasCustomTeam()){
					MainCanvas.showMessage(Locale.get(127), Locale.get(132));
				}else{ if (state==sl_change_profile_icon){ enterState(sl_change_profile_name, false); }
				else{ enterState(sl_name_selection, false); } } }
			if(moveIcon()){ if(icon_pos==8&&!Team.hasCustomTeam()){MainCanvas.setTopSlot(4);
			return;}else { MainCanvas.setTopSlot(0); return;} } break;
			// Editar nombre actual
		case sl_name_selection:
		case sl_change_profile_name:{ final String curString = InputHandler.getDisplayText();
		// curString was read before this call, so it holds the text as it stood before this
		// frame's input.
		final boolean typing = InputHandler.handleTextInput(MainCanvas.frameDelta);
		// Parsed as typing || (no confirm key). While the text input takes the key, or no
		// confirm is pressed, editing goes on.
		if(typing || !InputHandler.isPressed(9) && !InputHandler.isPressed(4)){
			// An empty name sets top slot 4 and stays in the editor.
			if(curString.length() < 1){ MainCanvas.setTopSlot(4); break; }
			MainCanvas.setTopSlot(0);	return;}
		if(curString.length() < 1){
			MainCanvas.showMessage(Locale.get(133), Locale.get(134)); break;}
		// getText, not the display text, is what gets stored.
		selectedName = InputHandler.getText();
		// The profile name is committed by leaveState before switching to screen 17; a slot name
		// is committed when the list is re-entered.
		if( state == sl_change_profile_name){ leaveState(); MainCanvas.switchToScreen(17);
		}else{ enterState(sl_process_settings, true); } } break; }
	}

	// Seleccionar un botón
	private void selectItem( MenuItem item ) {
		// Finds the slot by identity; slot 0 goes straight to icon selection, so this menu never
		// changes its type.
		for ( int i = 0; i < optionItems.length; ++i ) {
			if ( item == optionItems[i] ) {
				selectedSlot = i;
				// El primer espacio va directo a elegir icono
				if ( i == 0 ) {						
					enterState( sl_icon_selection, false );
				} else{	enterState( sl_type_selection, false ); } }	} }
	/**
	 * Moves icon_pos around 0 to 8 and reports whether it changed. Example: 0 with left gives (0 +
	 * 8) % 9 = 8; 8 with right gives 0.
	 */
	private boolean moveIcon() {
		final int last_pos = icon_pos;
		if ( InputHandler.isPressed( 0 ) ) {
			// Opción previa
			icon_pos = ( icon_pos +9-1)%9; } else if ( InputHandler.isPressed( 1 ) ) {
				// Siguiente opción
				icon_pos = ( icon_pos +1)%9; }
		if( last_pos != icon_pos ) { return true; }
		else{ return false; }	}

	// Redibujar canvas
	public final void paint() {
		// sl_process_settings adds nothing here; each other state draws its title and the icon
		// row, and the name states also draw the text box.
		final Graphics g = MainCanvas.currentGraphics;

		// Operaciones comunes
		switch( state ) {
		// Lista de opciones
		default:
		case sl_process_settings: break;	

		case sl_type_selection:
			MainCanvas.normalStyle.paint( g, choiceForm );
			break;

		case sl_preset_selection:{
			// Titulo
			painter.drawString( g, Locale.get(139), 120, PAD, Graphics.TOP | Graphics.HCENTER);
			drawIconRow( true );
			painter.drawString( g, Locale.get(140), labelPad, labelY, Graphics.TOP | Graphics.LEFT );
			painter.drawString( g, selectedName, nameRight, labelY, Graphics.TOP | Graphics.RIGHT );
			break;
		}

		case sl_icon_selection:
		case sl_change_profile_icon:
			painter.drawString( g, Locale.get(136), 120, PAD, Graphics.TOP | Graphics.HCENTER );
			drawIconRow( true );
			break;

		case sl_name_selection:
		case sl_change_profile_name: {
			// Titulo y menu
			painter.drawString( g, Locale.get(137), 120, PAD, Graphics.TOP | Graphics.HCENTER );
			drawIconRow( false );

			// Caja de texto
			final int ulx = PAD;	final int uly = labelY + PAD;
			final int wt = 240 - ( PAD << 1);	final int ht = painter.lineHeight;
			String displayText = InputHandler.getDisplayText();

			// Nombre seleccionado
			final int leftS = ulx <<1;
			painter.drawString( g, displayText, leftS, labelY, Graphics.TOP | Graphics.LEFT );

			// Cursor
			final int cursor_pos = Math.max( 0, painter.stringWidth( displayText ) - painter.cursorInset );
			if(InputHandler.getPendingChar() != null){
				painter.drawString( g, InputHandler.getPendingChar(), leftS + cursor_pos, labelY, Graphics.TOP | Graphics.LEFT ); }

			// The cursor blinks on a 500-unit cycle of frameDelta and is drawn during the first
			// 250. Example: 480 plus 40 is 520, which wraps to 20, so the cursor is drawn.
			c_timer += MainCanvas.frameDelta;
			if(c_timer > 500){ c_timer -= 500; }
			if(c_timer < 250){	painter.drawString( g, Locale.get(138), leftS + cursor_pos, labelY, Graphics.TOP | Graphics.LEFT ); }

			// Caracteres disponibles
			painter.drawString( g, InputHandler.charsetLabels[InputHandler.getCharsetIndex()], ulx + wt, uly + ht, Graphics.TOP | Graphics.RIGHT ); } }
	}

	// Dibujar iconos
	private void drawIconRow( boolean lowerFonts ) {

		// The selected portrait is drawn at full size in the centre, with arrows beside it only
		// when lowerFonts is true.
		MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(icon_pos, true),
				120, iconY, Graphics.HCENTER | Graphics.VCENTER ); final int halfWidth = MainCanvas.getPortrait(0,
						true).getWidth()/2;
		if (lowerFonts){
			// Flechas
			MainCanvas.currentGraphics.drawImage(MainCanvas.getGuiImage(15), 120
					-halfWidth - MainCanvas.spacing, iconY, Graphics.RIGHT | Graphics.VCENTER); 
			MainCanvas.currentGraphics.drawImage(MainCanvas.getGuiImage(16), 
					halfWidth + 120 + MainCanvas.spacing,
					iconY, Graphics.LEFT | Graphics.VCENTER);
		}	// Iconos laterales
		// Three smaller portraits fill each side. Example with PAD 4 and half width 16: offset is
		// 26; the left ones at x 17, 43 and 69 show icon_pos-3 to -1, and the right ones at 223,
		// 197 and 171 show +3 to +1.
		int offset =(120 - halfWidth) / 4;
		int left = PAD + offset/2;
		for ( int i =-3;i<=-1; ++i) {
			final int choice = (icon_pos + i +9)% 9;
			MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(choice, false), left, iconY,
					Graphics.HCENTER | Graphics.VCENTER);
			left += offset;
		}
		int right = 240 - PAD - offset/2;
		for ( int i =3;i>=1; --i) {
			final int choice = (icon_pos + i +9)% 9;
			MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(choice, false), right, iconY,
					Graphics.HCENTER | Graphics.VCENTER);
			right -= offset; } }

	/**
	 * The mark count grows with the preset: 0 to 2 give one mark, 3 to 5 two, 6 and 7 three, and 8
	 * four. A second item shows the preset's icon name.
	 */
	private void buildIconForm(){
		iconForm.clear();
		final MenuItem top = MenuItem.create( null, Locale.get(142) );

		final int marks;
		if(icon_pos == 8){marks=4;	}
		else{ marks = icon_pos/3 + 1; }
		top.icons = new Image[ marks ]; for ( int i =0; i < top.icons.length; ++i) {
			top.icons[i] = MainCanvas.getGuiImage( 19 );
		}	iconForm.addItem( top );

		iconForm.addItem( MenuItem.create( iconNames[icon_pos] ) ); }
	
	private void showHint( int index ) {
		// titles is ordered like the type constants, so the type indexes its title directly.
		choiceForm.title = titles[index];
		choiceForm.clear();		final String hintText;

		switch( index ) {
		case sl_type_player:hintText = Locale.get(143);	break;
		case sl_type_device:	hintText = Locale.get(145); break;
		case sl_type_preset:	hintText = Locale.get(144);	break;
		case sl_type_none: hintText = Locale.get(146); break;
		default: hintText = null; }	choiceForm.addItem( MenuItem.create(hintText) ); }

	private void enterState(int state_new, boolean backwards) 
	{
		// -1 for backward moves, 1 for forward.
		MenuStyle.direction = backwards ? -1 : 1;
		leaveState();

		// Operaciones comunes
		switch( state_new ) {
		// Lista de opciones
		case sl_process_settings:
			// The list is rebuilt each time from the static slot data. Example: slot index 1 set
			// to preset 0 gets Locale.format(2) with "2" and presetNames[0], portrait 0 and the
			// preset type label.
			MainCanvas.setSlots( 0, 2 );
			for ( int i =0; i < optionItems.length; i++) {
				String typeName= null ;	
				Image optionIcon = null;	String option =null;
				final String slotStr = String.valueOf(i +1);
				switch( slotTypes[i] ) {
				case sl_type_player:
					typeName = Locale.get(128);
					option = slotNames[i];	optionIcon = MainCanvas.getPortrait(slotIcons[i], false);
					break;
				case sl_type_device:
					typeName = Locale.get(129);
					option = Locale.get(129);
					optionIcon = MainCanvas.getGuiImage( 17 );
					break;
				case sl_type_preset:
					typeName = Locale.get(130);
					option = presetNames[presetIndexes[i]];
					optionIcon = MainCanvas.getPortrait( presetIndexes[i], false );
					break;
				case sl_type_none:
					typeName = Locale.get(141);
					option =Locale.get(131);
					optionIcon = MainCanvas.getGuiImage( 17 );
					break;
				default:
					break;
				}
				final String[] parts = new String[]{ slotStr, option };
				optionItems[i].text = Locale.format(2, parts );	optionItems[i].image =optionIcon;
				optionItems[i].labels[0] = typeName;	}	settingsList.show(); break;	
		case sl_change_name:
			// A new edit dialog is created on each entry and dropped by leaveState.
			editForm = MainCanvas.createWideDialog( Locale.get(127), Locale.get(147), false );
			editForm.show();	MainCanvas.setSlots( -1, 2 );	break;
		case sl_type_selection:	showHint(slotTypes[selectedSlot]);	choiceForm.show();
		MainCanvas.setSlots(0, -1);	break;
		case sl_preset_selection:{ icon_pos = presetIndexes[selectedSlot];	selectedName = presetNames[presetIndexes[selectedSlot]];
		// Cargar imagenes
		buildIconForm(); iconForm.show(); MainCanvas.setSlots(0, -1);}break;
		case sl_icon_selection:
			// selectedName is carried along so the following name editor starts from the slot's
			// current name.
			icon_pos = slotIcons[selectedSlot];
			selectedName = slotNames[selectedSlot];
			MainCanvas.setSlots(0, -1);	break;
		case sl_name_selection:
			InputHandler.startEditing(selectedName, 10, 4);
			MainCanvas.setSlots(0, 6);	break;
		case sl_change_profile_icon:
			selectedName = curName;	icon_pos = curIcon;
			MainCanvas.setSlots(0, -1);	break;
		case sl_change_profile_name:
			InputHandler.startEditing(selectedName, 10, 4);
			MainCanvas.setSlots(0, 6);	break; }
		state = state_new;	}

	/**
	 * Hides the state's form or commits the edited value, then resets the slots. state is not
	 * changed here, so if no enterState follows, the next enterState runs this again for the same
	 * state.
	 */
	private void leaveState() {
		// Operaciones comunes
		switch (state) {
		// Lista de opciones
		case sl_process_settings:
			settingsList.hide();	break;
		case sl_change_name:
			editForm.hide();
			editForm = null;	break;
		case sl_type_selection:
			choiceForm.hide();	break;
		case sl_preset_selection:
			// Commits the browsed preset; icon_pos serves as the preset index here.
			presetIndexes[selectedSlot] = icon_pos;	iconForm.hide();	break;
		case sl_icon_selection:
			slotIcons[selectedSlot] = icon_pos;	break;
		case sl_name_selection:
			slotNames[selectedSlot] = selectedName;	break;
		case sl_change_profile_icon:
			curIcon = icon_pos;	break;
		case sl_change_profile_name:
			curName = selectedName;	break;
		}	MainCanvas.setSlots( -1, -1 );	}

	// Reestablecer
	public static void reset(){
		// Profile
		curName = "";
		curIcon = 0;

		// Slots
		for (int i =0; i< slotNames.length;) {	slotNames[i++] = ""; }

		// Slot icon
		slotIcons[0] = 4;	slotIcons[1] = 5;
		slotIcons[2] = 6;	slotIcons[3] = 7;

		// Slot type
		slotTypes[0] = sl_type_player;
		slotTypes[1] = sl_type_preset;
		slotTypes[2] = sl_type_none;
		slotTypes[3] = sl_type_none;

		// Preset index
		presetIndexes[0] = 0;	presetIndexes[1] = 0;
		presetIndexes[2] = 1;	presetIndexes[3] = 2; } 


	/**
	 * State ids; sl_process_settings being 0 makes it the state a new instance starts in.
	 */
	private static final int sl_type_selection = 2;	// Tipo de espacio
	private static final int sl_change_name= 1;	// Nombre cambiando
	private static final int sl_preset_selection = 3;	// Seleccion de preestablecido
	private static final int sl_icon_selection = 4;	// Seleccion de icono
	private static final int sl_name_selection = 5;	// Seleccion de nombre
	private static final int sl_change_profile_icon = 6;	// Cambiando imagen del perfil
	private static final int sl_change_profile_name = 7;	// Cambiando nombre del perfil
	private static final int sl_process_settings = 0;	// Procesar configuraciones

	// Tipo de jugador en cada espacio
	private static final int sl_type_player = 0;
	/**
	 * Type values are ordered: they index titles, and the type selection wraps over 0 to 3.
	 */
	private static final int sl_type_device = 1;
	private static final int sl_type_preset = 2;	
	private static final int sl_type_none = 3;
}
