import javax.microedition.rms.RecordStore;

/**
 * One record in a RecordStore of the given name.
 */
public final class RecordStorage {
	/**
	 * The record's bytes, or null when the store or its record doesn't exist or can't be read.
	 */
	public static byte[] read( String name ) {
		try {
			final RecordStore store = RecordStore.openRecordStore( name, false );
			byte[] data = null;
			if ( store.getNumRecords() > 0 ) {
				data = store.getRecord( 1 );
			}
			store.closeRecordStore();
			return data;
		} catch ( Exception e ) {
			return null;
		}
	}

	public static boolean write( String name, byte[] data ) {
		try {
			final RecordStore store = RecordStore.openRecordStore( name, true );
			if ( store.getNumRecords() > 0 ) {
				store.setRecord( 1, data, 0, data.length );
			} else {
				store.addRecord( data, 0, data.length );
			}
			store.closeRecordStore();
			return true;
		} catch ( Exception e ) {
			return false;
		}
	}
}
