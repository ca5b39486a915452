/*
 * Stand-in for the host application's API (not part of this project): discovery, enrolment,
 * files and data of managed units.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * The plug-in's configuration management, as the host calls it.
 */
public interface ConfigManagementInterface
{
    /**
     * @param entityMap the unit to discover (AvctClassification, AvctAddress, ...)
     * @param info discovery state (AvctAsmpStatus)
     * @return the discovered unit maps
     * @throws DSViewException on failure
     */
    List discovery(Map entityMap, Map info) throws DSViewException;

    /**
     * @param entityMap the range (AvctDiscoverIpv6Network, AvctDiscoverIpv6Bits)
     * @param discoveryInfoMap discovery state
     * @return the discovered unit maps
     * @throws DSViewException on failure
     */
    List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException;

    /**
     * @param entityMap the unit or a trap
     * @return the change indicators
     * @throws DSViewException on failure
     */
    Map getIndicators(Map entityMap) throws DSViewException;

    /**
     * @param entityMap the appliance
     * @param namesMap entity id to name
     * @return entity id to avctSuccess or avctFailed
     * @throws DSViewException on failure
     */
    Map pushNames(Map entityMap, Map namesMap) throws DSViewException;

    /**
     * @param entityMap the unit
     * @param configMap enrolment settings (avctSecureMode)
     * @return the unit's certificate, key and extended properties
     * @throws DSViewException on failure
     */
    Map enroll(Map entityMap, Map configMap) throws DSViewException;

    /**
     * @param entityMap the unit
     * @throws DSViewException on failure
     */
    void deenroll(Map entityMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param fileMap which file (AvctFileCategory)
     * @return the file (AvctFileDataInputstream, AvctFileType, ...)
     * @throws DSViewException on failure
     */
    Map pullFile(Map controllerMap, Map targetMap, Map fileMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param fileMap the file and why it is pushed
     * @return AvctReboot
     * @throws DSViewException on failure
     */
    Map pushFile(Map controllerMap, Map targetMap, Map fileMap) throws DSViewException;

    /**
     * @param entityMap the unit
     * @param propertiesMap migration settings
     * @throws DSViewException on failure
     */
    void migrate(Map entityMap, Map propertiesMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param infoMap what is asked
     * @return the data
     * @throws DSViewException on failure
     */
    Map getData(Map controllerMap, Map targetMap, Map infoMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param dataKeys the data keys asked (AvctVersions, AvctRebootRequired)
     * @return the data
     * @throws DSViewException on failure
     */
    Map getData(Map controllerMap, Map targetMap, List dataKeys) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param infoMap what is asked (avctDataCurrentValues)
     * @return the data
     * @throws DSViewException on failure
     */
    Map getExtendedData(Map controllerMap, Map targetMap, Map infoMap) throws DSViewException;
}
