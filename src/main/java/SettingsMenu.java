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
	private int state;
	private final TextRenderer painter;
	private String titles[];
	// Slot values 
	private static int slotTypes[] = new int[4];
	private static String slotNames[] = new String[4];
	private static int slotIcons[] = new int[4];
	private static String presetNames[];
	private static int prestIndexes[] = new int[4];
	private final String[] iconNames;
	// Current position
	private int selectedSlot = -1, icon_pos = -1; 
	private String selectedName;
	// Management status	
	private static String curName = "";
	private static int curIcon = 0;
	// Parpadeo del cursor
	private int c_timer;
	private final int PAD, ver, textPad, labelPad, lintH, statIntH;


	// Settings screen
	public SettingsMenu(MenuStyle stood, TextRenderer painter){
		this.painter = painter;

		// Load titles from locale
		titles = new String[]{			
				Locale.get(128), Locale.get(129),
				Locale.get(130), Locale.get(131)
		};

		final String[] defaultNames = Locale.getArray( 101 );
		// Entries start null, so load or resetDefaults must run before the first SettingsMenu.
		// Empty names take the locale defaults.
		for ( int i=0; i< slotNames.length; ++i) {
			if( slotNames[i].length() == 0 ){ slotNames[i] = defaultNames[i]; }
		}

		presetNames = Locale.getArray( 87 );
		iconNames = Locale.getArray( 102 );

		{	final Menu list = new Menu(null, 120, 160, Graphics.HCENTER | Graphics.VCENTER, stood);
		list.padding = 4;		startItem = MenuItem.create( null, Locale.get( 126 ) );	nameItem = MenuItem.create( null, Locale.get( 127 ) );
		for ( int i =0; i < 4; ++i) {
			optionItems[i] = MenuItem.create( "", new String[1] );	optionItems[i].layout = 1;
		}	list.addItem( startItem );	list.addItem( nameItem );
		// Settings
		list.addItem( optionItems[0] ); list.addItem( optionItems[1] );
		list.addItem( optionItems[2] );	list.addItem( optionItems[3] );
		settingsList = list;	}
		// Layout comes from the font. With lineHeight 12, PAD is 4 and ver 20. With a 32-pixel
		// portrait, iconPad is 16, the icon row centers at textPad 36, and the label line starts
		// at lintH 56.
		PAD = painter.lineHeight / 3;	ver =( PAD << 1) + painter.lineHeight;
		final int iconPad =( MainCanvas.getPortrait(0, true).getHeight() >> 1);	textPad = ver + iconPad;
		lintH = textPad + iconPad + PAD;	labelPad = PAD;	statIntH = 230;
		// The icon form starts one text line below the label line and reaches 2 pixels above gui
		// image 5 at the bottom of the 320-pixel screen.
		final int pVs = lintH + painter.lineHeight + PAD;	final int iForma_altura = 320 - MainCanvas.getGuiImage(5).getHeight();

		iconForm = Menu.createBox(null, 10, pVs, 220, iForma_altura - 2 - pVs, stood);
		iconForm.padding = 4;
		choiceForm = Menu.createAnchoredBox(null, 120, Menu.topY, 220, 17, stood);
		choiceForm.padding = 4;
	}


	public static int getSelectedIndex(){ return slotIcons[0]; }

	public static String getPlayerName(){ return curName; }

	public static int getPlayerTeam(){ return curIcon; }

	/**
	 * One name per slot whose type is not none, in slot order, matching the array from buildSlots.
	 */
	public static String[] getSettings(){
		String[] names = null;
		int count = 0;

		for ( int i =0; i < slotTypes.length; ++i) { count +=( slotTypes[i] != 3 ?1: 0); }

		names = new String[count];

		int index = 0;
		for ( int i =0; i < slotTypes.length; ++i) {
			switch( slotTypes[i] ) {
			case 1:
				names[index++] = Locale.get(129);
				break;

			case 2:
				names[index++] = presetNames[prestIndexes[i]];
				break;

			case 0:
				names[index++] = slotNames[i];
				break;

			default:
				break;
			}
		}
		return names;
	}

	public static Penguin[] getTeam(){
		int count = 0;	Object slots = null;

		for ( int i =0; i < slotTypes.length; ++i) { count +=( slotTypes[i] != 3 ?1: 0); }

		// typeBySize is indexed by the number of active slots, 0 to 4.
		final int typeTeam = Team.typeBySize[count];
		slots = new Penguin[count];	int index = 0;

		for ( int i =0; i < slotTypes.length; ++i) {
			Object pen = null;
			switch( slotTypes[i] ) {
			case 1:
				pen = new DeviceListOption( Locale.get(129), typeTeam, 0 );
				((Penguin[])slots)[index++] = (Penguin)pen;
				break;
			case 2:
				pen = new PresetPenguin( presetNames[prestIndexes[i]], typeTeam, prestIndexes[i] );
				((Penguin[])slots)[index++] = (Penguin)pen;
				break;

			case 0:
				pen = new PlayerPenguin( slotNames[i], typeTeam, slotIcons[i] );
				((Penguin[])slots)[index++] = (Penguin)pen;
				break;

			default:
				break;
			}
		}
		return (Penguin[])slots;
	}

	public final void show(int actual_state, boolean headNavigation) {			
		enterState( actual_state, headNavigation);		
	}

	// Carga parametros	
	public static void load(DataInputStream dis) throws IOException {
		curName = dis.readUTF();	curIcon = dis.readByte();
		for ( int i =0; i< slotNames.length; ++i) {	slotNames[i]= dis.readUTF();
		slotIcons[i] = dis.readByte();	}
		for ( int i =0; i< slotTypes.length; ++i) {	slotTypes[i]= dis.readByte(); }
		for ( int i =0; i< prestIndexes.length; ++i) { prestIndexes[i] =( int)dis.readByte(); } }
	// Guardar parametros
	public static void save( DataOutputStream dos )throws IOException {
		dos.writeUTF(curName); dos.writeByte((byte)curIcon);
		for ( int i =0; i< slotNames.length; ++i) { dos.writeUTF(slotNames[i]);
		dos.writeByte((byte)slotIcons[i]); }
		for ( int i =0; i< slotTypes.length; ++i) { dos.writeByte((byte)slotTypes[i]); }
		for ( int i =0; i< prestIndexes.length; ++i) { dos.writeByte((byte)prestIndexes[i]); } }

	public final void update() {
		// Operaciones comunes
		switch(state) {
		// Lista de opciones
		case 0:
			if(InputHandler.isPressed(10)){
				leaveState(); MainCanvas.setScreen(4, true); return;
			}else{
				// Read before handleInput, which may move the focus.
				final MenuItem item = settingsList.getSelectedItem();
				if(settingsList.handleInput()){
					if(item == startItem){
						int c_item=0;
						// Any device slot needs Bluetooth, and there may be no more device slots
						// than getMaxConnections().
						for ( int i = 0; i < slotTypes.length; i++) {	c_item +=( slotTypes[i] ==sl_type_device?1:0); }
						if(c_item > 0 &&!BluetoothDiscovery.isAvailable()){
							MainCanvas.showMessage(Locale.get(14), Locale.get(15)); return;
						}else if(c_item > BluetoothDiscovery.getMaxConnections()){
							final String devices_limit = String.valueOf( BluetoothDiscovery.getMaxConnections() );
							MainCanvas.showMessage(Locale.get(43), Locale.format(13, devices_limit)); return;
						} else { leaveState(); MainCanvas.switchToScreen(7);	return; } }
					else if(item == nameItem){ enterState(sl_change_name, false);
					return;} else { selectItem(item); return; }
				}else{
					if(InputHandler.isPressed(9)||InputHandler.isPressed(4)){
						selectItem(item); return;
					}else{
						if(item == startItem || item == nameItem) {
							MainCanvas.setTopSlot(0);
							return;
						}	else { MainCanvas.setTopSlot(5); return; }
			}	}	}
		// Editor de nombres
		case 1:
			if(InputHandler.isPressed(10)){
				enterState(sl_process_settings, true);
			} else{	editForm.handleInput(); } return;
		// Elecciones
		case 2: 
			if(InputHandler.isPressed(10)){
				enterState(sl_process_settings, true); return;
			}else if(InputHandler.isPressed(9) || InputHandler.isPressed(4)){
				// Player slots go on to icon choice and preset slots to the preset picker; device
				// and none return to the list.
				switch(slotTypes[selectedSlot]){
				case 0: enterState(sl_icon_selection, false); return;
				case 1: enterState(sl_process_settings, true); return;
				case 2: enterState(sl_preset_selection, false); return;
				case 3: enterState(sl_process_settings, true); return;
				default: return;
				} }
			else{ if(InputHandler.isPressed(0)){
				// Opción previa
				slotTypes[selectedSlot]--;
				if(slotTypes[selectedSlot] < 0){ slotTypes[selectedSlot] =( selectedSlot >= 0x00000002? 3: 2); }
				showHint(slotTypes[selectedSlot]); return;
			}else if(InputHandler.isPressed(1)){
				// Siguiente opción
				slotTypes[selectedSlot]++;
				if(slotTypes[selectedSlot] > (selectedSlot >= 0x00000002? 3: 2)){ slotTypes[selectedSlot] = 0; }
				showHint(slotTypes[selectedSlot]); return; } }
			choiceForm.handleInput(); return;
		// --- Seleccionar preestablecido --
		case 3:
			if(!InputHandler.isPressed(9) && !InputHandler.isPressed(4)){
				if(moveIcon()){
					selectedName = presetNames[icon_pos];
					// Actualizar icono
					buildIconForm(); if(icon_pos==8&&!Team.hasCustomTeam()){MainCanvas.setTopSlot(4);
					return;}else{ MainCanvas.setTopSlot(0); return; } }
				else {	iconForm.handleInput();	break; }
			}

			// Preset 8 can be kept only when a custom team exists.
			if(icon_pos == 8 &&!Team.hasCustomTeam()){
				MainCanvas.showMessage(Locale.get(127), Locale.get(135));	return; }
			else{ enterState(sl_process_settings, true);	return; }

			// Cambiar icono
		case 4:
		// State 4 picks a slot icon and then edits the slot name in 5. State 6 picks the profile
		// icon and then edits the profile name in 7.
		case 6:
			if(InputHandler.isPressed(9) || InputHandler.isPressed(4)){
				if(icon_pos == 8 &&!Team.hasCustomTeam()){
					MainCanvas.showMessage(Locale.get(127), Locale.get(132));
				}else{ if (state==6){ enterState(sl_change_profile_name, false); }
				else{ enterState(sl_name_selection, false); } } }
			if(moveIcon()){ if(icon_pos==8&&!Team.hasCustomTeam()){MainCanvas.setTopSlot(4);
			return;}else { MainCanvas.setTopSlot(0); return;} } break;
			// Editar nombre actual
		case 5:
		case 7:{ final String curString = InputHandler.getDisplayText();
		final boolean lock_FullWord = InputHandler.handleTextInput(MainCanvas.frameDelta);
		// Parsed as lock_FullWord || (no confirm key). While the text input takes the key, or no
		// confirm is pressed, editing goes on.
		if(lock_FullWord || !InputHandler.isPressed(9) && !InputHandler.isPressed(4)){
			if(curString.length() < 0x00000001){ MainCanvas.setTopSlot(4); break; }
			MainCanvas.setTopSlot(0);	return;}
		// An empty name cannot be confirmed.
		if(curString.length() < 0x00000001){
			MainCanvas.showMessage(Locale.get(133), Locale.get(134)); break;}
		selectedName = InputHandler.getText();
		// The profile name leaves for screen 17; a slot name goes back to the list.
		if( state == 7){ leaveState(); MainCanvas.switchToScreen(17);
		}else{ enterState(sl_process_settings, true); } } break; }
	}

	// Seleccionar un botón
	private void selectItem( MenuItem item ) {
		for ( int i = 0; i < optionItems.length; ++i ) {
			if ( item == optionItems[i] ) {
				selectedSlot = i;
				// El primer espacio va directo a elegir icono
				if ( i == 0x00000000 ) {						
					enterState( sl_icon_selection, false );
				} else{	enterState( sl_device_selection, false ); } }	} }
	/**
	 * True only when left or right moved icon_pos. Adding 9-1 keeps the operand non-negative, so 0
	 * steps back to 8.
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
		final Graphics g = MainCanvas.currentGraphics;

		// Operaciones comunes
		switch( state ) {
		// Lista de opciones
		default:
		case 0: break;	

		case 2:
			MainCanvas.normalStyle.paint( g, choiceForm );
			break;

		case 3:{
			// Titulo
			painter.drawString( g, Locale.get(139), 120, PAD, Graphics.TOP | Graphics.HCENTER);
			drawIconRow( true );
			painter.drawString( g, Locale.get(140), labelPad, lintH, Graphics.TOP | Graphics.LEFT );
			painter.drawString( g, selectedName, statIntH, lintH, Graphics.TOP | Graphics.RIGHT );
			break;
		}

		case 4:
		case 6:
			painter.drawString( g, Locale.get(136), 120, PAD, Graphics.TOP | Graphics.HCENTER );
			drawIconRow( true );
			break;

		case 5:
		case 7: {
			// Titulo y menu
			painter.drawString( g, Locale.get(137), 120, PAD, Graphics.TOP | Graphics.HCENTER );
			drawIconRow( false );

			// Caja de texto
			final int ulx = PAD;	final int uly = lintH + PAD;
			final int wt = 240 - ( PAD << 1);	final int ht = painter.lineHeight;
			String selectedName = InputHandler.getDisplayText();

			// Nombre seleccionado
			final int leftS = ulx <<1;
			painter.drawString( g, selectedName, leftS, lintH, Graphics.TOP | Graphics.LEFT );

			// Cursor
			final int cursor_pos = Math.max( 0, painter.stringWidth( selectedName ) - painter.cursorInset );
			if(InputHandler.getPendingChar() != null){
				painter.drawString( g, InputHandler.getPendingChar(), leftS + cursor_pos, lintH, Graphics.TOP | Graphics.LEFT ); }

			// Blink cycle of 500 ms: the cursor shows during the first 250.
			c_timer += MainCanvas.frameDelta;
			if(c_timer > 500){ c_timer -= 500; }
			if(c_timer < 250){	painter.drawString( g, Locale.get(138), leftS + cursor_pos, lintH, Graphics.TOP | Graphics.LEFT ); }

			// Caracteres disponibles
			painter.drawString( g, InputHandler.charsetLabels[InputHandler.getCharsetIndex()], ulx + wt, uly + ht, Graphics.TOP | Graphics.RIGHT ); } }
	}

	// Dibujar iconos
	private void drawIconRow( boolean lowerFonts ) {

		MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(icon_pos, true),
				120, textPad, Graphics.HCENTER | Graphics.VCENTER ); final int ancho_media = MainCanvas.getPortrait(0,
						true).getWidth()/2;
		if (lowerFonts){
			// Flechas
			MainCanvas.currentGraphics.drawImage(MainCanvas.getGuiImage(15), 120
					-ancho_media - MainCanvas.spacing, textPad, Graphics.RIGHT | Graphics.VCENTER); 
			MainCanvas.currentGraphics.drawImage(MainCanvas.getGuiImage(16), 
					ancho_media + 0x00000078 + MainCanvas.spacing,
					textPad, Graphics.LEFT | Graphics.VCENTER);
		}	// Iconos laterales
		// Side portraits are spaced a quarter of the gap between the screen center and the middle
		// portrait's edge. A 32-pixel portrait gives (120-16)/4 = 26.
		int offset =(0x00000078 - ancho_media) / 4;
		int left = PAD + offset/2;
		for ( int i =-3;i<=-1; ++i) {
			// Neighbours wrap over the 9 portraits: with icon_pos 1, the left side shows 7, 8, 0.
			final int choice = (icon_pos + i +9)% 9;
			MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(choice, false), left, textPad,
					Graphics.HCENTER | Graphics.VCENTER);
			left += offset;
		}
		int right = 240 - PAD - offset/2;
		for ( int i =3;i>=1; --i) {
			final int choice = (icon_pos + i +9)% 9;
			MainCanvas.currentGraphics.drawImage(MainCanvas.getPortrait(choice, false), right, textPad,
					Graphics.HCENTER | Graphics.VCENTER);
			right -= offset; } }

	private void buildIconForm(){
		iconForm.clear();
		final MenuItem top = MenuItem.create( null, Locale.get(142) );

		final int iPU;
		// Marks by portrait: 0-2 get one, 3-5 two, 6-7 three, and 8 gets four.
		if(icon_pos == 8){iPU=4;	}
		else{ iPU = icon_pos/3 + 1; }
		top.icons = new Image[ iPU ]; for ( int i =0; i < top.icons.length; ++i) {
			top.icons[i] = MainCanvas.getGuiImage( 19 );
		}	iconForm.addItem( top );

		iconForm.addItem( MenuItem.create( iconNames[icon_pos] ) ); }
	
	/**
	 * index is a slot type 0 to 3, used directly on titles.
	 */
	private void showHint( int index ) {
		choiceForm.title = titles[index];
		choiceForm.clear();		final String hintText;

		switch( index ) {
		case 0:hintText = Locale.get(143);	break;
		case 1:	hintText = Locale.get(145); break;
		case 2:	hintText = Locale.get(144);	break;
		case 3: hintText = Locale.get(146); break;
		default: hintText = null; }	choiceForm.addItem( MenuItem.create(hintText) ); }

	private void enterState(int state_new, boolean transition_forth) 
	{
		// -1 for forward moves, 1 for backward.
		MenuStyle.direction = transition_forth ? 0xFFFFFFFF : 0x00000001;
		// leaveState commits the state being left, so every exit keeps the edit and there is no
		// cancel path.
		leaveState();

		// Operaciones comunes
		switch( state_new ) {
		// Lista de opciones
		case 0:
			MainCanvas.setSlots( 0, 2 );
			for ( int i =0; i < optionItems.length; i++) {
				String dvc_nam= null ;	
				Image optionIcon = null;	String option =null;
				final String slotStr = String.valueOf(i +1);
				switch( slotTypes[i] ) {
				case sl_type_player:
					dvc_nam = Locale.get(128);
					option = slotNames[i];	optionIcon = MainCanvas.getPortrait(slotIcons[i], false);
					break;
				case sl_type_device:
					dvc_nam = Locale.get(129);
					option = Locale.get(129);
					optionIcon = MainCanvas.getGuiImage( 17 );
					break;
				case sl_type_preset:
					dvc_nam = Locale.get(130);
					option = presetNames[prestIndexes[i]];
					optionIcon = MainCanvas.getPortrait( prestIndexes[i], false );
					break;
				case sl_type_none:
					dvc_nam = Locale.get(141);
					option =Locale.get(131);
					optionIcon = MainCanvas.getGuiImage( 17 );
					break;
				default:
					break;
				}
				final String[] legs = new String[]{ slotStr, option };
				optionItems[i].text = Locale.format(2, legs );	optionItems[i].image =optionIcon;
				// labels[0] shows the slot's type name.
				optionItems[i].labels[0] = dvc_nam;	}	settingsList.show(); break;	
		case sl_change_name:
			editForm = MainCanvas.createWideDialog( Locale.get(127), Locale.get(147), false );
			editForm.show();	MainCanvas.setSlots( -1, 2 );	break;
		case sl_device_selection:	showHint(slotTypes[selectedSlot]);	choiceForm.show();
		MainCanvas.setSlots(0, -1);	break;
		// The picker starts on the slot's current preset.
		case sl_preset_selection:{ icon_pos = prestIndexes[selectedSlot];	selectedName = presetNames[prestIndexes[selectedSlot]];
		// Cargar imagenes
		buildIconForm(); iconForm.show(); MainCanvas.setSlots(0, -1);}break;
		case sl_icon_selection:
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
	 * Writes the edited value back into the slot or profile; called on every exit.
	 */
	private void leaveState() {
		// Operaciones comunes
		switch (state) {
		// Lista de opciones
		case 0:
			settingsList.hide();	break;
		case sl_change_name:
			editForm.hide();
			editForm = null;	break;
		case sl_device_selection:
			choiceForm.hide();	break;
		case sl_preset_selection:
			prestIndexes[selectedSlot] = icon_pos;	iconForm.hide();	break;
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
		slotIcons[0] = 0x00000004;	slotIcons[1] = 0x00000005;
		slotIcons[2] = 0x00000006;	slotIcons[3] = 0x00000007;

		// Slot type
		slotTypes[0] = sl_type_player;
		slotTypes[1] = sl_type_preset;
		slotTypes[2] = sl_type_none;
		slotTypes[3] = sl_type_none;

		// Preset index
		prestIndexes[0] = 0;	prestIndexes[1] = 0;
		prestIndexes[2] = 1;	prestIndexes[3] = 2; } 


	/**
	 * State numbers shared by processInput, paint and leaveState; 0 is the slot list.
	 */
	private static final int sl_device_selection = 2;	// Tipo de espacio
	private static final int sl_change_name= 1;	// Nombre cambiando
	private static final int sl_preset_selection = 3;	// Seleccion de preestablecido
	private static final int sl_icon_selection = 4;	// Seleccion de icono
	private static final int sl_name_selection = 5;	// Seleccion de nombre
	private static final int sl_change_profile_icon = 6;	// Cambiando imagen del perfil
	private static final int sl_change_profile_name = 7;	// Cambiando nombre del perfil
	private static final int sl_process_settings = 0;	// Procesar configuraciones

	// Tipo de jugador en cada espacio
	private static final int sl_type_player = 0;
	private static final int sl_type_device = 1;
	private static final int sl_type_preset = 2;	
	private static final int sl_type_none = 3;
}
