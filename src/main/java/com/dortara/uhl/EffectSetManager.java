package com.dortara.uhl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Vector;

/**
 * The EffectSetManager class holds the built-in effect sets and selects the one that will be used
 * for the hardware in use on the device.
 */
class EffectSetManager
{

///// Private Members /////

    private static EffectSetManager m_esmMe = null;

    protected Vector<EffectSet> m_aEffectSets = new Vector<EffectSet>();
    protected int m_nEffectSet;

    /**
     * Returns a configured Effect Set Manager.
     * 
     * @param appContext - The application context that this Effect Set Manager will be running in.
     * @return A configured instance of the Effect Set Manager
     */
    public static EffectSetManager getInstance(Context appContext)
    {

        // The context passed on the first call builds the only instance; later calls get that
        // instance and their context is not used.
        if (EffectSetManager.m_esmMe == null)
        {
            EffectSetManager.m_esmMe = new EffectSetManager(appContext);
        }

        return EffectSetManager.m_esmMe;
    }

    /**
     * Returns the current Effect Set.
     * 
     * @return the IVT buffer of the selected effect set
     */
    public IVTBuffer getEffectSet()
    {
        return m_aEffectSets.elementAt(m_nEffectSet).getIVTBuffer();
    }

    ///// Protected Methods /////

    /**
     * Constructor. Builds the list of built-in Effect Sets, collects metadata about the device and its actuators
     * and selects the best-fit Effect Set to use.
     * 
     * @param appContext - The application context that this Effect Set Manager will be running in.
     */
    protected EffectSetManager(Context appContext)
    {

        // Each built-in set is added in its own try so a set whose constructor throws is left out
        // without stopping the rest. The order of adds fixes the indices, and index 0 is the
        // fallback choice.
        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_Emulator1());
        }
        catch (RuntimeException e)
        {
        }

        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_ERM());
        }
        catch (RuntimeException e)
        {
        }

        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_ERM2());
        }
        catch (RuntimeException e)
        {
        }

        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_LRA());
        }
        catch (RuntimeException e)
        {
        }

        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_Piezo());
        }
        catch (RuntimeException e)
        {
        }

        try
        {
            m_aEffectSets.add(new BuiltinEffectSet_PiezoERM());
        }
        catch (RuntimeException e)
        {
        }

        MetaData oMetaData = new MetaData();

        oMetaData.addModelName(Build.MANUFACTURER, Build.MODEL);

        // get what version of the Sdk is running
        // enumerate through the devices to find all of the actuators
        switch (TouchSenseVersionChecker.GetVersion())
        {

            // Here the metadata holds only the model name, so ratings rest on that alone.
            case UNKNOWN:
            case NOT_FOUND:
            case THREE_FOUR_EMULATOR:
                // Nothing to do and no devices available
                break;

            default:

                // A throw partway through keeps any actuators already added and skips the rest.
                try
                {
                    // we have a good version and we can get actuator information

                    // get the resources for communicating with the device
                    ImmVibe oImmVibe = ImmVibe.getInstance(appContext);

                    // for each device found
                    for (int i = 0; i < oImmVibe.getDeviceCount(); i++)
                    {

                        Device oDevice = Device.newDevice(appContext, i);
                        // Devices that come back null add no actuator, so the actuator count can
                        // be less than the device count.
                        if (null != oDevice)
                        {
                            Actuator oActuator = Actuator.createActuator(oDevice);
                            oMetaData.addActuator(oActuator);
                        } // end if good device
                    } // end loop actuators

                }
                catch (RuntimeException e)
                {
                    // we cant create device and support classes
                }

                break;

        }

        /* set a pointer to the best one to use */
        m_nEffectSet = getBestEffectSetIndex(oMetaData);

        // Reading the chosen index needs at least one set to have been added above.
        Log.i("UHL", "Using effectset: " + m_aEffectSets.elementAt(m_nEffectSet).getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Determines which effect set to use by comparing each effect set with the device metadata.
     * 
     * @param oDeviceMetaData
     * @return the int index into the EffectSets available
     */
    protected int getBestEffectSetIndex(MetaData oDeviceMetaData)
    {

        int nBestRating = 0;
        // Index 0 is returned when no set rates above 0, or when the list is empty. Because the
        // test is strict, ties keep the earlier set: ratings 0, 3, 3 give index 1.
        int nBestIndex = 0;

        int nRating;
        for (int i = 0; i < m_aEffectSets.size(); i++)
        {
            nRating = m_aEffectSets.elementAt(i).compareMetaData(oDeviceMetaData);

            if (nRating > nBestRating)
            {
                nBestRating = nRating;
                nBestIndex = i;
            }
        } // end of examining the effect sets

        return nBestIndex;
    }

}
