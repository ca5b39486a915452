package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * This interface defines the methods needed by a unit to get
 * the port information for a SPC, along with methods needed to 
 * determine the type of support provided to port on a SPC.
 *
 */
public interface PortInfoFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    static final String FEATURE_NAME = "PortInfo";

    /**
     * Method used to get a list of Ports available on the Unit.
     * @return a List of port numbers that are available
     */
    public List getAvailablePorts()
        throws NmmOperationException;

    /**
     * Method used to get the user side ports (computer port, spc port, console port, serial port)
     * @return map of each type of user side port and its associated port number
     */
    public Map getUserSidePorts()
        throws NmmOperationException;

    /**
     * Method used to get the user side ports of the given port type.
     * @param portType User side port type. (computer port, spc port, console port, serial port)
     * @return a List of port numbers corrisponding to the given port type of the unit
     */
    public List getUserSidePorts(int portType)
        throws NmmOperationException;

    /**
     * Method used to get the target side ports (console port, robot port, serial port, termainl port)
     * @return map of each type of target side port and its associated port number
     */
    public Map getTargetSidePorts()
        throws NmmOperationException;
        
    /**
     * Method used to get the target side ports of the given port type
     * @param portType target side port type. console port, robot port, serial port, terminal port
     * @return a List of pot numbers corrisponding to the given port type of the unit
     */
    public List getTargetSidePorts(int portType)
        throws NmmOperationException;

    /**
     * Method used to determine if the Current SPC supports the flag given
     */
    public boolean supports(int flag)
        throws NmmOperationException;

}
