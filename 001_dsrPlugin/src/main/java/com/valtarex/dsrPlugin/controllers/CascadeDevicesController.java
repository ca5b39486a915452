/*
 * Lists the KVM cascade devices of a unit and copies names between the unit's database and the
 * devices. populateCard lets the base class fill the cascadeDevicesList options map from the MIB,
 * then rewrites each row. It fills blanks, adds the database name and a localized type, and
 * re-keys the row with a composite IndexHelperPRCI key. executePushNames and executePullNames
 * parse those keys back from the selected rows. They push or pull each device's name over one ASMP
 * connection to the unit, closing it at the end.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperPRCI;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.pushpull.PushPullKvmCascadeObject;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CascadeDevicesController extends BaseController {
	/** Form ID. */
	public static final String FORMID = "cascadeDevices";

	// Column IDs
	public static final int DB_NAME = 2;

	/**
	 * Cell positions inside each row list of cascadeDevicesList; DB_NAME (2) is the database name
	 * column.
	 */
	public static final int PORT = 0;
	public static final int CASCADE_NAME = 3;
	public static final int RIP = 5;

	// Resources
	public static final String CASCADE_RES = "controller.unit.cascade.type.";
	
	/**
	 * The cascade unit's AvctType value is appended to CASCADE_RES to form a resource key, so type
	 * "X" looks up "controller.unit.cascade.type.X".
	 */
	public static final String AVCT_TYPE = "AvctType";
	public static final String UNKNOWN = "Unknown";

	static {
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/**
	 * Populate the card (set the properties to the right values).
	 */
	public void populateCard() {
		super.populateCard();

		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(FORMID) && cardID.equals(FORMID)) {
			HashMap newMap = new HashMap();

			Map mapListData = fd.getPropertyOptionsMap("cascadeDevicesList");

			// Each entry maps a MIB index to its row list as the base populateCard left it; the
			// port cell must be a Long here, and it is replaced by its text.
			Iterator iter = mapListData.keySet().iterator();
			while (iter.hasNext()) {
				String mibIdx = (String) iter.next();

				ArrayList colContents = (ArrayList) mapListData.get(mibIdx);

				// RIP is read before its placeholder is set, so the unit lookup uses the original,
				// possibly empty, value.
				String ripID = (String) colContents.get(RIP);
				String portNum = ((Long) colContents.get(PORT)).toString();
				String cascadeName = ((String) colContents.get(CASCADE_NAME)).toString();						
				colContents.set(PORT, portNum);

				// Blank or "---" cells get text made only of spaces, so no cell is empty.
				if (((String) colContents.get(DB_NAME)).equals("")
						|| ((String) colContents.get(DB_NAME)).equals("---")) {
					colContents.set(DB_NAME, "  ");
				}

				// set a non empty value if it is empty
				if (colContents.get(RIP).equals("")) {
					colContents.set(RIP, "   ");
				}

				Unit unit = null;
				Unit cu = null;
				try {
					unit = new Unit(cd.getControllerEntityMap());
					cu = PushPullHelper.getKvmCascadeUnit(
							unit, portNum, ripID);

					if (cu == null) {
						colContents.set(DB_NAME, " ");
					} else {
						colContents.set(DB_NAME, cu.getName());
					}
				} catch (Exception ex) {
					colContents.set(DB_NAME, " ");
				}

				try {
					// If no unit was found, cu is null and this step ends in the catch, keeping
					// the cascade name from the MIB.
					Map entityMap = cu.getEntityMap();
					String szCascadeType = (String) entityMap.get(AVCT_TYPE);

					// Only an "Unknown" cascade name is replaced, and only when a resource exists
					// for the unit's type.
					if (szCascadeType != null && cascadeName != null && cascadeName.equalsIgnoreCase(UNKNOWN)) {
						ResourceHandler rh = ResourceHandler.getInstance();
						String szType = rh.getResource(CASCADE_RES + szCascadeType);
						if(szType != null)
						{
							colContents.set(CASCADE_NAME, szType);
						}
					}
				} catch (Exception ex) {
				}

				String delim = IndexHelperPRCI.getDelimiter();
				// The key joins port, RIP (or its spaces), "0" and the MIB index with the
				// IndexHelperPRCI delimiter; push and pull parse it back from the selected rows.
				IndexHelperPRCI newIndex = new IndexHelperPRCI(portNum + delim
						+ (String) colContents.get(RIP) + delim
						+ "0" + delim + mibIdx);

				List lColumnContentsToString = new ArrayList();

				// Every cell is stored as its toString text.
				Iterator iterator = colContents.iterator();
				while (iterator.hasNext()) {
					lColumnContentsToString.add(iterator.next().toString());
				}

				newMap.put(newIndex.toString(), lColumnContentsToString);
			}

			// The old entries are removed because the rows now sit under the new keys; keeping
			// them would list each device twice.
			fd.getPropertyOptionsMap("cascadeDevicesList").clear();
			fd.getPropertyOptionsMap("cascadeDevicesList").putAll(newMap);
		}
	}

	public void executePushNames() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		// Selected values are the composite row keys built by populateCard.
		Collection selectedItems = fd
				.getPropertyValues("cascadeDevicesList");

		NmmAsmpConnection conn = new NmmAsmpConnection();
		try {
			Unit unit = new Unit(cd.getControllerEntityMap());
			// One connection serves every selected device, and it is closed in finally even when
			// opening it or a later step fails.
			conn.openConnection(unit);
			Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				IndexHelperPRCI idx = new IndexHelperPRCI((String) iter.next());

				try {
					// "---" or the blanks that populateCard puts in the key mean no RIP, so they are
					// turned back into an empty RIP for the unit lookup.
					String ripID = (idx.getRip().equals("---") || idx.getRip().trim().equals("") ? "" : idx
							.getRip());

					Unit cu = PushPullHelper.getKvmCascadeUnit(
							unit, idx.getPort(), ripID);
					
					// Devices without a matching unit, or with no name in the database, are
					// skipped.
					if (cu == null || cu.getName() == null || cu.getName().equals("")) continue;
					
					PushPullKvmCascadeObject po = new PushPullKvmCascadeObject(cu.getName(),
							idx.getPort(), ripID);
					// A failure for one device is reported, and the remaining selected devices are
					// still pushed.
					po.pushName(conn);
				} catch (Exception ex) {
					// failed, something wrong
					handleException(ex);
				}

			}
			
			// Waits two seconds after the last push before the connection is closed.
			Thread.sleep(2000);
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public void executePullNames() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection selectedItems = fd
				.getPropertyValues("cascadeDevicesList");

		NmmAsmpConnection conn = new NmmAsmpConnection();
		try {
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);
			Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				IndexHelperPRCI idx = new IndexHelperPRCI((String) iter.next());

				try {
					// The name is read from the device using the MIB index part of the key and
					// then stored on the matching cascade unit. If no unit matches, the pulled
					// name is dropped, and a failure for one device is reported while the loop
					// continues.
					PushPullKvmCascadeObject po = new PushPullKvmCascadeObject(
							idx.getIndex());
					String name = po.pullName(conn);
					String ripID = (idx.getRip().equals("---") || idx.getRip().trim().equals("") ? "" : idx
							.getRip());
					Unit cu = PushPullHelper.getKvmCascadeUnit(
							unit, idx.getPort(), ripID);
					if (cu != null) {
						cu.setName(name);
					}
				} catch (Exception ex) {
					// failed, something wrong
					handleException(ex);
				}

			}
			// Waits two seconds after the last pull before the connection is closed.
			Thread.sleep(2000);
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
