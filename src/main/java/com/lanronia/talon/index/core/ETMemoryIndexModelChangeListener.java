/*
 * Forwards datasource rename and removal events to the shared memory index, which rewrites the
 * datasource ID saved in each SQL file's editor configuration, so files follow the renamed or
 * deleted connection.
 */
package com.lanronia.talon.index.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETDatasourceChangedEvent;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;

public class ETMemoryIndexModelChangeListener implements IETModelChangeListener {

	public void onModelChanged(IETModelChangeEvent event) {
		// Type 3 is a rename whose data holds the previous alias; type 1 is a removal; other types
		// are ignored.
		if (event instanceof ETDatasourceChangedEvent
				&& event.getSource() instanceof IETDatasource) {
			// rename or remove
			if (event.getEventType() == 3
					|| event.getEventType() == 1)
				ETMemoryIndex.getInstance().updateConnections(
						(IETDatasource) event.getSource(),
						(String) event.getEventData(), event.getEventType());
		}
	}

}
