/*
 * Drives a projector over a PulseApiConnection that exchanges JSON requests and notifications. The
 * constructor registers this object as the connection's listener and connects. connectionAttempt
 * supplies the host, connectionEstablished authenticates and then loads the initial properties and
 * subscriptions, and connectionClosed keeps reconnecting. Incoming bytes become text, are parsed
 * as JSON in messageReceived and are routed to processMethod. processMethod copies changed
 * properties into the shared _projectorInfo and follows macro.history to keep _showType current.
 * Mode methods run macros or the dowser command and store each reply's result under "currents".
 */
package com.valdaza.ibooth.projector;

import com.ralletor.pulse.ProjectorInfo;
import com.ralletor.pulse.api.Authenticate;
import com.ralletor.pulse.api.AuthenticationReceivedEvent;
import com.ralletor.pulse.api.DowserCommand;
import com.ralletor.pulse.api.MacroExecute;
import com.ralletor.pulse.api.PropertyGet;
import com.ralletor.pulse.api.PropertySubscribe;
import com.ralletor.pulse.api.PulseApiConnection;
import com.ralletor.pulse.api.PulseApiConnectionListener;
import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.IBoothMain;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.MessageReceivedEvent;

import java.util.EventObject;
import java.util.Json;

public class BarcoSeries4Projector extends ProjectorConnection implements PulseApiConnectionListener
{
    // Connection
    private PulseApiConnection _projector;

    /**
     * Property name to value store, filled by initializeConnection and processMethod; its JSON is
     * what sendProjectorUpdate packs into an update message.
     */
    private final ProjectorInfo _projectorInfo = new ProjectorInfo();

    public BarcoSeries4Projector()
    {
        super( "BarcoSeries4", 43731 );

        _projector = new PulseApiConnection();
        // The listener is registered before connect() so that connectionAttempt, which sets the
        // host from Config, is in place for the first attempt; the constructor never sets a host
        // itself.
        _projector.addConnectionListener(this);

        try
        {
            // A failure here is only logged and the constructor still returns normally, leaving
            // the object built without a connection.
            _projector.connect();
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
            String connectionInfo = String.format("%s (%s)", _name, _projector.getConnectionInfo() );
            LOG.error("unable to connect to " + connectionInfo, ex );
        }
    }

    /**
     * Empty, so the call after authentication does nothing; _showType is instead updated from
     * macro.history entries in processMethod.
     */
    public void readLastMacro()
    {
    }

    public void readShutter()
    {
    }

    @Override
    public void mediaBlock()
    {
        LOG.info("set projector mode: media-block (" + _showType + ")");

        try
        {
            // Runs the macro named by the current _showType, so media-block mode follows whatever
            // macro.history last reported. If the request throws, the error is logged and
            // blackOut(false) is skipped.
            Json response = _projector.request(new MacroExecute(_showType));
            _projectorInfo.put("currents", response.get("result"));

            blackOut(false);
        }
        catch(Exception ex)
        {
            LOG.error("error setting media block", ex );
        }
    }

    @Override
    public void event()
    {
        LOG.info("set projector mode: event (HDMI_A)");

        try
        {
            // Uses a fixed macro name, unlike mediaBlock which uses _showType.
            Json response = _projector.request( new MacroExecute("HDMI_A") );
            _projectorInfo.put("currents", response.get("result"));

            blackOut( false );
        }
        catch(Exception ex)
        {
            LOG.error("error setting event mode", ex );
        }
    }

    @Override
    public void blackOut(boolean blackOutEnabled)
    {
        // Recorded before the request, so it holds the requested state even when the request below
        // fails.
        _lastBlackoutEnabled = blackOutEnabled;
        LOG.info("set projector mode: black out: " + blackOutEnabled);

        // The dowser state is the inverse of blackout: blackOut(true) sends DowserCommand(false)
        // and blackOut(false) sends DowserCommand(true).
        boolean dowserOpen = !blackOutEnabled;
        try
        {
            Json response = _projector.request( new DowserCommand(dowserOpen) );

            // Each mode change writes the same "currents" key, so only the latest reply's result
            // is kept.
            _projectorInfo.put("currents", response.get("result"));
        }
        catch(Exception ex)
        {
            LOG.error("error setting blackout state", ex );
        }
    }

    @Override
    public void executeMacro( String iBoothPhrase )
    {
        try
        {
            LOG.info("execute projector macro: " + iBoothPhrase);
            // The base class maps the phrase to the projector's macro name; the reply is only
            // logged and not stored in _projectorInfo.
            String projectorMacroName = super.getMacroName(iBoothPhrase);

            Json responseJson = _projector.request(new MacroExecute(projectorMacroName));
            LOG.info("macro response : " + responseJson.toString());
        }
        catch(Exception ex)
        {
            LOG.error("executing barco macro", ex);
        }
    }

    @Override
    public void connect()
    {
    }

    @Override
    public void connectionAttempt(EventObject evt)
    {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();

        // The address is read from Config on every attempt, so a changed address takes effect on
        // the next reconnect.
        String hostAddressString = Config.getProjectorIpAddress();
        connection.setHost( hostAddressString );

        LOG.info( String.format("Attempting %s connection to %s", _name, connection.getConnectionInfo() ) );
    }

    @Override
    public void connectionEstablished(EventObject evt)
    {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();
        LOG.info( String.format("%s Connection established to %s", _name, connection.getConnectionInfo() ) );

        // A blocking request; its boolean "result" must be true before any property is read.
        Json response = connection.request( new Authenticate( Config.getBarcoProjectorUsername(), Config.getBarcoProjectorPassword() ) );
        LOG.info( String.format("auth response: %s", response.toString() ) );

        if(response.getBoolean("result"))
        {
            LOG.info("connection authenticated");
            // Initial property reads and subscriptions happen only after a successful login.
            initializeConnection(connection);

            readLastMacro();
        }
        else
        {
            LOG.info("connection authentication failed");
            // A rejected login closes the connection instead of leaving it open unauthenticated.
            connection.close();
        }

    }

    @Override
    public void connectionClosed(EventObject evt)
    {
        PulseApiConnection connection = (PulseApiConnection) evt.getSource();
        LOG.info( String.format("Connection lost from %s", connection.getConnectionInfo() ) );

        // Blocks the thread that delivered the close event and retries every 10000 ms until
        // connect() returns without throwing; there is no retry limit.
        while(true)
        {
            try
            {
                Thread.sleep(10000);
                connection.connect();
                break;
            }
            catch( Throwable ex )
            {
                LOG.error(ex);
            }
        }
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt)
    {
        try
        {
            // Bytes are decoded with the platform default charset. Each received chunk must hold
            // exactly one complete JSON message, because it is parsed on its own.
            String asciiData = new String( evt.getBytes(), evt.getOffset(), evt.getLength() );

            MessageReceivedEvent mre = new MessageReceivedEvent(evt.getSource(), asciiData);
            messageReceived(mre);
        }
        catch( Exception ex )
        {
            LOG.error("error processing read bytes", ex );
        }
    }

    public void messageReceived(MessageReceivedEvent evt)
    {
        System.out.println("evt.getMessage: " + evt.getMessage());
        String jsonString =(String) evt.getMessage();

        Json json = new Json(jsonString);

        // Messages without a "method" key are ignored.
        if( json.containsKey("method") )
        {
            processMethod( json );
        }
    }

    public void disconnect()
    {
        _projector.close(true);
    }


    private void processMethod( Json json )
    {
        String methodString = json.getString("method");

        // no params
        Json paramsJson = null;

        if( json.containsKey("params") )
        {
            paramsJson = (Json)json.get("params");
        }

        // Only "property.changed" is handled; any other method matches no case and has no effect.
        switch( methodString )
        {
            case "property.changed":
                // params.property holds single-key objects of property name and value
                Json[] properties = (Json[])paramsJson.get("property");

                for( final Json propertyJson : properties )
                {
                    // The first key of each entry is the property name, and its value is stored
                    // as-is, replacing any earlier value for that name.
                    String propertyName = propertyJson.keyarray()[0];
                    Object propertyObject = propertyJson.get(propertyName);
                    System.out.println("      " + propertyName + " = " + propertyObject );

                    _projectorInfo.put(propertyName, propertyObject );

                    if( "macro.history".equalsIgnoreCase(propertyName) )
                    {
                        System.out.println("process macro history");

                        // Only the first entry of the history array is treated as the current
                        // macro.
                        Json[] macroHistoryJsonArray = (Json[])propertyObject;
                        Json macroJson = macroHistoryJsonArray[0];
                        String macroName = macroJson.getString("name");

                        // The comparison ignores case, so a name that differs only in case
                        // triggers no status report; an entry without a name is skipped.
                        if(null != macroName && !_showType.equalsIgnoreCase(macroName) )
                        {
                            LOG.info("set show type = " + macroName);
                            _showType = macroName;
                            IBoothMain.getInstance().reportStatus();
                        }
                    }
                }

                // Runs once per notification, after every property in it has been stored.
                sendProjectorUpdate();

                break;
        }
    }

    public void sendProjectorUpdate()
    {
        // Builds a projector.info.update message whose projectorinfo field holds _projectorInfo's
        // JSON.
        Json infoUpdateJson = new Json();
        infoUpdateJson.put("method", "projector.info.update");
        infoUpdateJson.put("projectorinfo", _projectorInfo.getJson() );
    }

    @Override
    public void authenticationReceived(AuthenticationReceivedEvent evt)
    {

    }

    /**
     * Get and send the initial set of projector information.
     */
    private void initializeConnection( PulseApiConnection connection )
    {
        // The first reads are blocking requests run in order. An exception from any of them ends
        // the method before the later reads and the subscription.
        Json response;

        /**
         * Get and send the initial set of projector info at start up
         * */

        /*
         * Get the state
         */
        response = connection.request(new PropertyGet("system.state"));
        // The property value is in the reply's "result" string.
        _projectorInfo.setState(response.getString("result"));
        LOG.info(String.format("system.state response: %s", response.toString()));

        /*
         * Get the name
         */
        response = connection.request(new PropertyGet("system.name"));
        _projectorInfo.setName(response.getString("result"));

        /*
         * Get the serial number
         */
        response = connection.request(new PropertyGet("system.serialnumber"));
        _projectorInfo.setSerialNumber(response.getString("result"));


        /*
         * Get the firmware version
         */
        response = connection.request(new PropertyGet("system.firmwareversion"));
        _projectorInfo.setFirmwareVersion(response.getString("result"));

        /*
         * Get the model name
         */
        response = connection.request(new PropertyGet("system.modelname"));
        _projectorInfo.setModelName(response.getString("result"));

        /*
         * Get the Shutter
         */
        response = connection.request(new PropertyGet("optics.shutter.position"));
        _projectorInfo.put("optics.shutter.position", response.getString("result"));

        LOG.info( "Projector info: " + _projectorInfo.toString() );
        sendProjectorUpdate();

        /**
         * Log firmware details and request further properties
         * */
        response = connection.request(new PropertyGet("firmware.component.ubootimg.actualversion"));
        // These firmware replies are only logged, not stored in _projectorInfo.
        LOG.info(String.format("firmware.component.ubootimg.actualversion response: %s", response.toString() ) );

        response = connection.request(new PropertyGet("firmware.component.ubootimg.displayname"));
        LOG.info(String.format("firmware.component.ubootimg.displayname response: %s", response.toString() ) );

        response = connection.request( new PropertyGet("firmware.firmwareversion") );
        LOG.info( String.format("firmware.firmwareversion response: %s", response.toString() ) );

        // These use send() and read no reply here, unlike the request() calls above.
        connection.send( new PropertyGet("environment.temperature.mainboard.cpu.unit") );
        connection.send( new PropertyGet("illumination.state") );
        connection.send( new PropertyGet("illumination.sources.laser.power") );
        connection.send( new PropertyGet("illumination.sources.laser.actualpower") );
        connection.send( new PropertyGet("optics.shutter.position") );
        connection.send( new PropertyGet("macro.list") );

        LOG.info( "Projector info: " + _projectorInfo.toString() );
        sendProjectorUpdate();

        // Subscribing comes last, after the initial reads. macro.history is the name processMethod
        // watches to track _showType.
        connection.send( new PropertySubscribe( new String[]{ "system.state", "optics.shutter.position", "macro.list", "macro.history" } ) );
    }
}
