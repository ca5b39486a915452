package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;

/**
 * This interface defines the methods needed by a NMM to report which
 * component it migrates from and the migration images it provides.
 * <p>
 * Optional
 */
public interface MigrationFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "Migration";

	/**
	 * Possible return values of migratingFrom(). They are Integer objects, so compare with
	 * equals().
	 */
	final static Integer AVWORKS_COMPATIBLE = new Integer(1);
	/**
	 * Migration source value for DSView.
	 */
	final static Integer DSVIEW_COMPATIBLE = new Integer(2);
	/**
	 * Marks a plug-in that offers no upgrade path.
	 */
	final static Integer NMM_PLUGIN_NO_UPGRADE = new Integer(3);
	
	/**
	 * This method gets the componant upon which this upgrade tool is technically
	 * compatible.
	 * @return this upgrade tool is technically compatible upon.
	 */
	public Integer migratingFrom( );
	
	/**
	 * Gets a List of migration images provided by this
	 * feature interface.  If no images are provided,
	 * then null is returned.
	 *
	 * @return List of migration images provided
	 */
	public List getDefaultMigrationImages( )
		throws NmmOperationException;
}
