/*
 * Builds the app's shared object graph once, in onCreate, and hands it to the rest of the program
 * through public fields, getters and the static getInstance(). All repositories and use cases are
 * wired by hand in dependency order, around one EldDatabase, one TimeNowUseCase and a
 * SessionDataUseCase. Several getters build a fresh use case on every call from those fields, so
 * they only work after onCreate has run. Static state holds the date selected in the UI and its
 * "yyyy-MM-dd" string; clear() resets it unless saveCache is set. invalidate() ends a driver
 * session by resetting use cases, clearing storage and stopping the background services, while
 * keeping the object graph for reuse.
 */
package com.ut.eld;

import eld.adapter.EldSdk;

import analytics.AnalyticsManager;
import analytics.AnalyticsManagerImpl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bluetooth.EldBluetoothManager;

import certification.CertificationRepository;
import certification.MultiCertificationRepository;

import certificationdata.CertificationRepositoryImpl;
import certificationdata.MultiCertificationRepositoryImpl;

import app.certification.convert.CertificationConverter;
import app.certification.convert.CertificationConverterImpl;

import cleanup.SessionCleaner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.ut.eld.api.RetrofitManager;
import com.ut.eld.data.AndroidDevice;
import com.ut.eld.data.UserData;
import com.ut.eld.data.repository.UpdateVinUseCase;
import com.ut.eld.data.repository.UpdateVinUseCaseImpl;
import com.ut.eld.hos.HosCalculatorService;
import com.ut.eld.md.EldDataUseCaseImpl;
import com.ut.eld.md.MdEventsManager;
import com.ut.eld.services.DevicesService;
import com.ut.eld.services.EldCalculationsService;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.EldFileManager;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;
import com.ut.eld.usecase.intermid.IntermediateLocationUseCaseImpl;
import com.ut.eld.view.HosListUseCase;
import com.ut.eld.view.HosListUseCaseImpl;
import com.ut.eld.view.burger.check.CheckStateUseCase;
import com.ut.eld.view.burger.check.CheckStateUseCaseImpl;
import com.ut.eld.view.certification.CertificationListUseCase;
import com.ut.eld.view.certification.CertificationListUseCaseImpl;
import com.ut.eld.view.chat.core.ChatService;
import com.ut.eld.view.chat.core.network.RetrofitModule;
import com.ut.eld.view.chat.core.room.EldDatabase;
import com.ut.eld.view.driving.view.DrivingActivityKt;
import com.ut.eld.view.editRequests.EditRequestsListUseCase;
import com.ut.eld.view.editRequests.EditRequestsListUseCaseImpl;
import com.ut.eld.view.editRequests.EditRequestsRemoteDataSourceImpl;
import com.ut.eld.view.editRequests.EditRequestsRepository;
import com.ut.eld.view.editRequests.EditRequestsRepositoryImpl;
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportUseCase;
import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReportUseCaseImpl;
import com.ut.eld.view.settings.DebugSettingsUseCase;
import com.ut.eld.view.settings.DebugSettingsUseCaseImpl;
import com.ut.eld.view.start.time.GetGpsCoordinateDataSourceImpl;
import com.ut.eld.view.start.time.TimeRepositoryImpl;
import com.ut.eld.view.start.time.VerifyTimeUseCase;
import com.ut.eld.view.start.time.VerifyTimeUseCaseImpl;
import com.ut.eld.view.tab.dvir.data.DvirRemoteDataSourceImpl;
import com.ut.eld.view.tab.dvir.data.repository.DvirRepository;
import com.ut.eld.view.tab.dvir.data.repository.DvirRepositoryImpl;
import com.ut.eld.view.tab.log.SelectedDateUseCase;
import com.ut.eld.view.tab.log.SelectedDateUseCaseImpl;
import com.ut.eld.view.tab.profile.HighlightsRepository;
import com.ut.eld.view.tab.profile.HighlightsRepositoryImpl;
import com.ut.eld.view.tab.profile.data.model.ProfileRemoteDataSource;
import com.ut.eld.view.tab.profile.data.model.ProfileRemoteDataSourceImpl;
import com.ut.eld.view.tab.profile.odometers.OdometersRepository;
import com.ut.eld.view.tab.profile.odometers.OdometersRepositoryImpl;
import com.ut.eld.view.tab.profile.odometers.ReadOnlyOdometersUseCase;
import com.ut.eld.view.tab.profile.odometers.ReadOnlyOdometersUseCaseImpl;
import com.ut.eld.view.tab.profile.odometers.SaveMidnightOdometerUseCase;
import com.ut.eld.view.tab.profile.odometers.SaveMidnightOdometerUseCaseImpl;
import com.ut.eld.view.tab.profile.odometers.SaveOdometerUseCase;
import com.ut.eld.view.tab.profile.odometers.SaveOdometerUseCaseImpl;
import com.ut.eld.view.tab.profile.view.ProfileRepository;
import com.ut.eld.view.tab.profile.view.ProfileRepositoryImpl;
import com.ut.eld.view.tab.signredesign.DatesToBeReCertifiedUseCase;
import com.ut.eld.view.tab.signredesign.DatesToBeReCertifiedUseCaseImpl;
import com.ut.eld.view.tab.signredesign.SignatureRemoteDataSourceImpl;
import com.ut.eld.view.tab.signredesign.SignatureRepository;
import com.ut.eld.view.tab.signredesign.SignatureRepositoryImpl;
import com.ut.eld.view.vehicle.data.model.ConfirmVehicleUseCase;
import com.ut.eld.view.vehicle.data.model.ConfirmVehicleUseCaseImpl;
import com.ut.eld.view.vehicle.data.model.VehicleListUseCase;
import com.ut.eld.view.vehicle.data.model.VehicleListUseCaseImpl;
import com.ut.scaner.ScannerApp;

import connectionstate.ConnectionStateLocalDataSource;
import connectionstate.ConnectionStateLocalDataSourceImpl;

import device.AppNotificationListener;
import app.notification.EldDevicesListener;
import device.EldManager;
import device.EldManagerImpl;
import device.TruckMotionStateRepository;
import device.TruckMotionStateRepositoryImpl;

import driverinfo.DriverInfoConverter;
import driverinfo.DriverInfoLocalDataSource;
import driverinfo.DriverInfoStorage;
import driverinfo.DriverInfoRepository;

import driverinfousecase.GetDriverInfoUseCase;
import driverinfousecase.GetDriverInfoUseCaseImpl;

import driversettings.SettingsLocalDataSource;
import driversettings.SettingsRepository;
import driversettings.SettingsRepositoryImpl;

import app.storage.EldDataStore;
import app.storage.SharedPreferencesEldDataStore;

import enginestate.EngineStateCalculator;
import enginestate.EngineStateStorage;
import enginestate.LogEngineStateUseCase;
import enginestate.LogEngineStateUseCaseFactory;

import app.event.EventRepository;
import app.event.EventRepositoryImpl;

import app.events.repository.EventLocalDataSource;
import app.events.repository.EventLocalDataSourceImpl;
import app.events.repository.EventLogSenderImpl;

import eventsusecase.EldEventsListUseCase;
import eventsusecase.EldEventsListUseCaseImpl;
import eventsusecase.EldEventsStatusProvider;
import eventsusecase.LogEldEventUseCase;
import eventsusecase.LogEldEventUseCaseImpl;

import firmware.IoSixFirmwareDataSource;

import forceupdate.ForceUpdateUseCase;
import forceupdate.ForceUpdateUseCaseImpl;

import geocoding.ReverseGeocoder;

import highlights.EventDataSource;
import highlights.ProfileHighlightsUseCase;
import highlights.ProfileHighlightsUseCaseImpl;

import history.HistoryDataSource;
import history.HistoryRepository;
import history.HistoryRepositoryFactory;

import hos.HosCalculatorManager;

import intermediate.IntermediateLocationUseCase;

import iosix.AdapterLogger;
import app.eld.TelematicsManager;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import app.location.LocationServiceMonitor;

import app.location.tracking.LocationMalfunctionChecker;
import app.location.tracking.LocationMonitor;
import app.location.tracking.LocationStateRepository;
import app.location.tracking.SessionTimeTrackerImpl;

import malfunction.DataTransferMonitorUseCase;
import malfunction.DataTransferMonitorUseCaseImpl;
import malfunction.DataTransferStorage;
import malfunction.EldConnectionStateRepository;
import malfunction.EldConnectionStateRepositoryImpl;
import malfunction.EldDataUseCase;
import malfunction.MdActiveEventsUseCase;
import malfunction.MdActiveEventsUseCaseImpl;
import malfunction.MdEventsListUseCase;
import malfunction.MdIndicatorsUseCase;
import malfunction.MdIndicatorsUseCaseImpl;
import malfunction.PowerComplianceMalfunctionUseCase;
import malfunction.PowerComplianceMalfunctionUseCaseImpl;
import malfunction.PowerDataDiagnosticsUseCase;
import malfunction.PowerDataDiagnosticsUseCaseImpl;
import malfunction.RecordLogger;
import malfunction.TimeRecordStateProvider;
import malfunction.TimingMalfunctionUseCase;
import malfunction.TimingMalfunctionUseCaseImpl;

import mdevents.MdEventsListUseCaseFactory;

import multicertification.MultiCertificationConverter;

import org.joda.time.DateTime;

import pacific.PacificProvider;

import preferences.ApplicationStatePreferences;
import preferences.UserPreferences;

import receiver.ShutdownReceiver;

import records.RecordSink;

import scanresults.BluetoothScanResultsRepository;

import session.CloseAppSessionUseCase;
import session.CloseAppSessionUseCaseImpl;
import session.RefreshSessionApiFactory;
import session.RefreshSessionUseCase;
import session.RefreshSessionUseCaseImpl;

import sessiondata.SessionDataUseCase;
import sessiondata.SessionDataUseCaseImpl;

import specialdriving.SpecialDrivingUseCase;
import specialdriving.SpecialDrivingUseCaseImpl;

import state.EldStateManager;
import state.SharedKeyValueStorage;
import state.SharedKeyValueStorageImpl;

import storagemonitor.StorageCapacitySettings;
import storagemonitor.StorageMonitorUseCase;

import telematics.ManageTelematicUseCase;
import telematics.ManageTelematicUseCaseImpl;
import telematics.TelematicLocalDataSource;
import telematics.TelematicsConverter;
import telematics.TelematicsRepository;

import time.TimeNowUseCase;
import time.TimeNowUseCaseImpl;

import timesource.EldTimeSource;
import timesource.MdEventTimeSource;

import app.unidentified.DrivingEventValidator;
import app.unidentified.UnidentifiedProcessor;
import app.unidentified.UnidentifiedProcessorImpl;

import unidentifiedmd.UnidentifiedMdEventUseCase;
import unidentifiedmd.UnidentifiedMdEventUseCaseImpl;

import vehicle.VehicleRepository;

import vehicledata.VehicleRepositoryImpl;

import vehiclemapping.VehicleConverter;

/**
 * As AppNotificationListener it broadcasts view updates and opens the driving screen; as
 * NetworkStateObserver it answers connectivity queries from the active network.
 */
public class App extends ScannerApp implements AppNotificationListener, NetworkStateObserver {

  private static final String TAG = "App";
  public static boolean shouldRecreateBottomActivity = false;

  public MultiCertificationRepository getMultiCertificationRepository() {
    return multiCertificationRepository;
  }

  /**
   * Replaces the repository built in onCreate; later reads through the getter return the new
   * instance.
   */
  public void setMultiCertificationRepository(
      MultiCertificationRepository multiCertificationRepository) {
    this.multiCertificationRepository = multiCertificationRepository;
  }

  private MultiCertificationRepository multiCertificationRepository;

  /**
   * Null until the last step of onCreate, because building it needs logEldEventUseCase.
   */
  public LogEngineStateUseCase getLogEngineStateUseCase() {
    return logEngineStateUseCase;
  }

  private LogEngineStateUseCase logEngineStateUseCase;
  /**
   * Shared with every OfflineReportUseCase built by getOfflineReportUseCase;
   * certificationRepository gets its own converter instead.
   */
  private CertificationConverter certificationMapper;
  /**
   * Static, so it outlives activities; when Validator rejects it, getSelectedDateString falls back
   * to today's home-time date.
   */
  @Nullable private static String selectedDateString = null;
  public VerifyTimeUseCase verifyTimeUseCase;
  public EldDataUseCase eldDataUseCase;
  public LogEldEventUseCase logEldEventUseCase;
  public ForceUpdateUseCase forceUpdateUseCase;
  public EldStateManager eldStateManager;
  public CloseAppSessionUseCase closeAppSessionUseCase;
  public RefreshSessionUseCase refreshSessionUseCase;
  public SessionDataUseCase sessionDataUseCase;
  public SelectedDateUseCase selectedDateUseCase;
  public HosCalculatorManager hosCalculatorManager;
  public UnidentifiedProcessor unidentifiedDrivingUseCase;
  public GetLocationUseCase getLocationUseCase;
  public CheckStateUseCase checkStateUseCase;

  public TimeNowUseCase timeUseCase;
  private DebugSettingsUseCase debugSettingsUseCase;
  private EldBluetoothManager eldBluetoothManager;
  private PacificProvider pacificProvider;

  public VehicleRepository vehicleRepository;
  public ApplicationStatePreferences applicationStatePreferences;
  public VehicleListUseCase vehicleListUseCase;

  public GetDriverInfoUseCase getDriverInfoUseCase;
  public OdometersRepository odometersRepository;
  public HighlightsRepository highlightsRepository;
  public ReadOnlyOdometersUseCase readOnlyOdometersUseCase;

  public GoogleApiClient getGoogleApiClient() {
    return googleApiClient;
  }

  public LocationServiceMonitor getEldLocationManager() {
    return eldLocationMonitor;
  }

  private LocationServiceMonitor eldLocationMonitor;
  private ProfileRemoteDataSource profileRemoteDataSource;
  public ProfileRepository profileRepository;

  public SharedKeyValueStorage sharedKeyValueStorage;
  private EldDataStore eldDataRepository;
  /**
   * Cached by getSelectedDate on first read, so repeated reads return the same instant until it is
   * set or cleared.
   */
  @Nullable private static DateTime selectedDate = null;
  private TruckMotionStateRepository truckMotionStateRepository;
  public ReverseGeocoder reverseGeocodeProvider;
  public ApiUrlUseCase apiUrlUseCase;

  /**
   * Assigned partway through onCreate; getInstance returns null before that point.
   */
  private static App instance = null;

  public PacificProvider getPacificProvider() {
    return pacificProvider;
  }

  public EventRepository eldEventsRepository;
  public EldEventsListUseCase eldEventsListUseCase;
  public MdEventsListUseCase mdEventsListUseCase;
  public HistoryRepository historyRepository;
  public TruckMotionStateRepository getTruckMotionStateRepository() {
    return truckMotionStateRepository;
  }

  public Pref pref;

  public MdActiveEventsUseCase mdActiveEventsUseCase;
  public MdIndicatorsUseCase mdIndicatorsUseCase;
  private GoogleApiClient googleApiClient;
  /**
   * Volatile so a write on one thread is seen by reads on other threads without extra locking.
   */
  public volatile boolean isConfirmVehicleActivityVisible;
  private EldDevicesListener devicesListener;
  private LocationManager locationManager;
  private EldManager eld;
  public IntermediateLocationUseCase intermediateLocationUseCase;

  private EventLocalDataSource eldEventsLocalDataSource;
  public DvirRepository dvirRepository;
  private DatesToBeReCertifiedUseCase datesToBeReCertifiedUseCase;

  public MdEventsManager mdEventsManager;
  public SettingsRepository driverSettingsRepository;
  public DriverInfoRepository driverInfoRepository;
  private TelematicsManager ioSixProvider;
  public UnidentifiedMdEventUseCase unidentifiedMdEventUseCase;
  public LocationMonitor locationMonitor;
  /**
   * Registered in onCreate so it receives callbacks for every activity of the process.
   */
  EldActivitiesLifecycleListener activitiesLifecycleListener = new EldActivitiesLifecycleListener();
  public EditRequestsListUseCase editRequestsListUseCase;
  public EditRequestsRepository editRequestsRepository;
  public ManageTelematicUseCase manageTelematicUseCase;
  private UserPreferences userPreferences;
  public SpecialDrivingUseCase specialDrivingUseCase;
  public StorageMonitorUseCase storageMonitorUseCase;
  public PowerDataDiagnosticsUseCase powerDataDiagnosticsUseCase;
  public DataTransferMonitorUseCase dataTransferMonitorUseCase;
  public EldConnectionStateRepository eldConnectionStateRepository;
  private ConnectionStateLocalDataSource connectionStateLocalDataSource;
  public ProcessExitReasonProvider processExitReasonProvider;
  public TimingMalfunctionUseCase timingMulfunctionUseCase;
  public PowerComplianceMalfunctionUseCase powerComplianceMalfunctionUseCase;
  public SaveMidnightOdometerUseCase saveMidnightOdometerUseCase;
  public SaveOdometerUseCase saveOdometerUseCase;

  public IoSixFirmwareDataSource ioSixFirmwareDataSource;
  public SignatureRepository signatureRepository;

  public UpdateVinUseCase updateVinUseCase;

  private EldSdk adapterManager;
  public AnalyticsManager analyticsManager;
  public EldBluetoothManager getEldBluetoothManager() {
    return eldBluetoothManager;
  }

  public EldDatabase database;
  private CertificationRepository certificationRepository;

  public CertificationRepository getCertificationRepository() {
    return certificationRepository;
  }

  public DatesToBeReCertifiedUseCase getDatesToBeReCertifiedUseCase() {
    return datesToBeReCertifiedUseCase;
  }

  public DebugSettingsUseCase getDebugSettingsUseCase() {
    return debugSettingsUseCase;
  }

  /**
   * Leaves the selection untouched while saveCache is true. Otherwise the string becomes "" and
   * the date null, so the next getSelectedDate call takes a new home-time "now". The string is set
   * first because setSelectedDate(null) does not touch it.
   */
  public static void clear() {
    if (!saveCache) {
      setSelectedDateString("");
      Pref.set70HoursAvailableDialogShown(false);
      setSelectedDate(null);
    }
  }

  /**
   * Read only by clear(); invalidate() calls clear(), so while this is true even a session reset
   * keeps the selected date.
   */
  private static boolean saveCache = false;

  private BluetoothScanResultsRepository bluetoothScanResultsRepository;
  public DeviceConditionsLogger deviceConditionsLogger;

  public BluetoothScanResultsRepository getBluetoothScanResultsRepository() {
    return bluetoothScanResultsRepository;
  }

  /**
   * Writes the static flag, so the setting applies to all later clear() calls until it is changed
   * again.
   */
  public static void setSaveCache(boolean saveCache) {
    App.saveCache = saveCache;
  }

  /**
   * Builds a new use case on each call from fields set in onCreate, with a new RecordSink each
   * time; calling it before onCreate passes nulls.
   */
  public OfflineReportUseCase getOfflineReportUseCase() {
    return new OfflineReportUseCaseImpl(
        this,
        database,
        odometersRepository,
        new RecordSink(),
        certificationMapper
    );
  }

  /**
   * Gives static code access to the object graph; returns null until onCreate reaches the
   * assignment.
   */
  public static App getInstance() {
    return instance;
  }

  /**
   * Marked non-null, but the field is only set in onCreate, so it holds that promise only after
   * startup.
   */
  @NonNull
  public EldManager getEld() {
    return eld;
  }

  public TelematicsManager getIoSixProvider() {
    return ioSixProvider;
  }

  public EldSdk getAdapterManager() {
    return adapterManager;
  }

  /**
   * A new instance per call, reading the hos DAO and the shared selected-date use case, so callers
   * see the same selection.
   */
  public HosListUseCase getHosListUseCase() {
    return new HosListUseCaseImpl(database.hosDao(), selectedDateUseCase);
  }

  /**
   * A non-null date also rewrites the string in "yyyy-MM-dd" form, keeping both views in step.
   * Null clears only the date, so the string can keep naming the old day while getSelectedDate
   * returns "now".
   */
  public static void setSelectedDate(@Nullable DateTime selectedDate) {
    App.selectedDate = selectedDate;

    if (selectedDate != null) {
      App.setSelectedDateString(
          selectedDate.toString("yyyy-MM-dd")
      );
    }
  }

  /**
   * Lazily fills an empty selection with home-time now and stores it, so later calls do not drift
   * with the clock.
   */
  @NonNull
  public static DateTime getSelectedDate() {
    if (App.selectedDate == null) {
      App.selectedDate = DateTimeUtil.homeTimeNow();
    }

    return App.selectedDate;
  }

  /**
   * Nothing is cached here: each call with an invalid stored string formats the current home time
   * again.
   */
  public static String getSelectedDateString() {
    return Validator.isStringValid(App.selectedDateString)
        ? App.selectedDateString
        : DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd");
  }

  public static void setSelectedDateString(@Nullable String selectedDateString) {
    App.selectedDateString = selectedDateString;
  }

  /**
   * A method reference, so every message goes to Logger.logToFileAdapters; the Bluetooth and
   * telematics managers get this same logger in onCreate.
   */
  public final AdapterLogger logger = Logger::logToFileAdapters;

  public void logAdapter(String message) {
    logger.log(message);
  }

  /**
   * Local broadcast, delivered only inside this process to receivers registered for the same
   * action string.
   */
  @Override
  public void sendUpdateViewsBroadcast() {
    Intent intent = new Intent("ACTION_SPECIAL_DRIVING_UPDATED");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
  @Override
  public void startDriving() {
    DrivingActivityKt.Companion.start(this);
  }

  /**
   * Created on first use by getFusedLocationProviderClient and reused afterwards.
   */
  private FusedLocationProviderClient fusedLocationProviderClient = null;

  @NonNull
  public FusedLocationProviderClient getFusedLocationProviderClient() {
    if (fusedLocationProviderClient == null) {
      fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    return fusedLocationProviderClient;
  }

  /**
   * Built per call so the use case runs on the caller's coroutine scope, over the shared signature
   * repository.
   */
  public CertificationListUseCase certificationListUseCase(CoroutineScope ioScope) {
    return new CertificationListUseCaseImpl(
        signatureRepository,
        ioScope
    );
  }
  /**
   * A new instance per call over the shared highlights, hos DAO and events sources.
   */
  public ProfileHighlightsUseCase profileHighlightsUseCase() {
    return new ProfileHighlightsUseCaseImpl(
        highlightsRepository,
        database.hosDao(),
        eldEventsRepository
    );
  }
  /**
   * Construction order matters: each constructor receives objects made earlier here, and a field
   * read before its assignment would pass null. Reordering steps can silently hand a null to a
   * dependency.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    deviceConditionsLogger = new DeviceConditionsLogger(this);
    // The "btd" name keeps scan results in their own key-value store, apart from the "shared" one
    // that invalidate() clears.
    bluetoothScanResultsRepository = new BluetoothScanResultsRepository(
        new SharedKeyValueStorageImpl(this,"btd")
    );
    // Both device managers share the same adapter logger.
    eldBluetoothManager = new EldBluetoothManager(this, logger) ;
    ioSixProvider = new TelematicsManager(this, logger);
    pacificProvider = new PacificProvider(this);
    Log.d("APP", " CREATING IOSIX PROVDER");
    truckMotionStateRepository = new TruckMotionStateRepositoryImpl();
    // The single database whose DAOs back nearly every repository below.
    database = EldDatabase.Companion.instance(this);
    // This first instance reaches the multi-certification repository, the session time tracker and
    // the location monitor. It is replaced a few steps later, so those objects keep this one while
    // later objects get the second.
    sessionDataUseCase = new SessionDataUseCaseImpl(this);
    sharedKeyValueStorage = new SharedKeyValueStorageImpl(this, "shared");
    certificationMapper = new CertificationConverterImpl();
    multiCertificationRepository = new MultiCertificationRepositoryImpl(
        database.multiCertificationDataSource(),
        new MultiCertificationConverter(),
        sessionDataUseCase
    );
    // Runs before the time use case and every time-dependent object below is built.
    DateTimeUtil.ensureZoneIsUtc();
    EldFileManager.INSTANCE.with(this);
    AndroidDevice.INSTANCE.with(this);
    reverseGeocodeProvider = new ReverseGeocoder(this);
    // Kept local but passed to both the location monitor and, later, the location malfunction
    // checker, so both work on one tracker.
    SessionTimeTrackerImpl sessionTimeTracker = new SessionTimeTrackerImpl(
        new LocationStateRepository(database.eldLocationFailuresDao()),
        sessionDataUseCase
    );
    eldLocationMonitor = new LocationServiceMonitor(this, sessionTimeTracker, sessionDataUseCase);
    // Runs location lookups on the IO dispatcher and reverse-geocodes through the provider built
    // just above.
    getLocationUseCase = new GetLocationUseCaseImpl(
        this, Dispatchers.getIO(), reverseGeocodeProvider, eldLocationMonitor
    );
    // From here on getInstance() returns this object.
    instance = this;
    // Replaces the field; every object constructed after this line gets this instance.
    sessionDataUseCase = new SessionDataUseCaseImpl(this);
    // Built this early because the debug settings use case needs it. It is rebuilt later with the
    // same inputs, and debugSettingsUseCase keeps this first copy.
    driverSettingsRepository = new SettingsRepositoryImpl(
        new SettingsLocalDataSource(database.driverSettingsDao()),
        sessionDataUseCase);
    debugSettingsUseCase = new DebugSettingsUseCaseImpl(driverSettingsRepository);
    // Time source used by almost every object below, so it must exist before them; it depends on
    // the debug settings.
    timeUseCase = new TimeNowUseCaseImpl(this, debugSettingsUseCase);
    // Persists device data in shared preferences, with timestamps taken from the time use case.
    eldDataRepository = new SharedPreferencesEldDataStore(this, timeUseCase);
    eldDataUseCase =
        new EldDataUseCaseImpl(
            eldDataRepository, timeUseCase
        );

    forceUpdateUseCase = new ForceUpdateUseCaseImpl();
    // Checks time against GPS coordinates, via the data source and repository chain built here.
    verifyTimeUseCase = new VerifyTimeUseCaseImpl(
        new TimeRepositoryImpl(
            new GetGpsCoordinateDataSourceImpl(
                App.this
            )
        ), timeUseCase
    );
    processExitReasonProvider = new ProcessExitReasonProviderImpl(this);

    // Registered at runtime, so shutdown broadcasts reach the receiver only while this process is
    // alive.
    registerReceiver(new ShutdownReceiver(), new IntentFilter(Intent.ACTION_SHUTDOWN));
    registerActivityLifecycleCallbacks(activitiesLifecycleListener);
    adapterManager = new EldSdk(this);
    // Only builds the client; nothing here connects it, and invalidate() disconnects it when set.
    initGoogleApiClient();
    pref = Pref.init(this);
    apiUrlUseCase = new ApiUrlUseCaseImpl(this);
    profileRemoteDataSource = new ProfileRemoteDataSourceImpl();

    // Needs the truck motion repository, so it comes after that repository is created.
    eld = new EldManagerImpl(this, getTruckMotionStateRepository());

    eld.init(this);
    // A cast of the concrete manager; if EldManagerImpl does not implement EldDevicesListener,
    // startup fails with ClassCastException.
    devicesListener = (EldDevicesListener) eld;

    userPreferences = new UserPreferences(this);

    specialDrivingUseCase = new SpecialDrivingUseCaseImpl(userPreferences);

    selectedDateUseCase = new SelectedDateUseCaseImpl(timeUseCase, sessionDataUseCase);

    dvirRepository = new DvirRepositoryImpl(
        database.dvirDao(),
        new DvirRemoteDataSourceImpl()
    );

    // Must exist before signatureRepository, which takes it as a dependency.
    datesToBeReCertifiedUseCase =
        new DatesToBeReCertifiedUseCaseImpl(this, sessionDataUseCase);

    // Overwrites the repository built earlier, with the same DAO and the current session instance.
    driverSettingsRepository = new SettingsRepositoryImpl(
        new SettingsLocalDataSource(database.driverSettingsDao()),
        sessionDataUseCase);

    driverInfoRepository = new DriverInfoStorage(
        new DriverInfoLocalDataSource(database.driverInfoDao()),
        new DriverInfoConverter(),
        sessionDataUseCase);
    // Combines stored driver info with driver settings; the app is passed in twice, once as this
    // and once as App.this.
    getDriverInfoUseCase = new GetDriverInfoUseCaseImpl(
        this, driverInfoRepository, driverSettingsRepository, App.this);

    closeAppSessionUseCase = new CloseAppSessionUseCaseImpl(this, sessionDataUseCase);

    checkStateUseCase = new CheckStateUseCaseImpl(this, sessionDataUseCase);

    vehicleRepository = new VehicleRepositoryImpl(
        database.vehicleDao(),
        new VehicleConverter(),
        sessionDataUseCase
    );

    applicationStatePreferences = new ApplicationStatePreferences(
        this, sessionDataUseCase);

    vehicleListUseCase = new VehicleListUseCaseImpl(
        applicationStatePreferences,
        sessionDataUseCase,
        vehicleRepository,
        getDriverInfoUseCase
    );

    // Kept in a field because the active malfunction events use case reads it directly, not only
    // through the repository.
    eldEventsLocalDataSource = new EventLocalDataSourceImpl(database.eldEventsDao());

    // The central event store; most of the use cases below read or write events through it.
    eldEventsRepository = new EventRepositoryImpl(
        this,
        sessionDataUseCase,
        eldEventsLocalDataSource,
        new EventLogSenderImpl(timeUseCase));

    // Takes its own EventDataSource, separate from the one given to saveOdometerUseCase.
    signatureRepository =
        new SignatureRepositoryImpl(this,
            database.signatureDao(),
            new SignatureRemoteDataSourceImpl(),
            datesToBeReCertifiedUseCase,
            new EventDataSource(database, eldEventsRepository),
            sessionDataUseCase
        );
    odometersRepository = new OdometersRepositoryImpl(database.odometersDao());

    // Depends on the odometer repository, so it comes after it.
    profileRepository =
        new ProfileRepositoryImpl(
            database.profileDao(),
            profileRemoteDataSource,
            odometersRepository,
            sessionDataUseCase);



    // Reads the profile and vehicle repositories built above, so it must follow them.
    updateVinUseCase =
        new UpdateVinUseCaseImpl(
            profileRepository,
            vehicleRepository
        );

    readOnlyOdometersUseCase =
        new ReadOnlyOdometersUseCaseImpl(odometersRepository, profileRepository, eldEventsRepository);

    highlightsRepository = new HighlightsRepositoryImpl(database.highlightsDao());

    // Needs the signature repository and profile, so it is built after both.
    saveOdometerUseCase =
        new SaveOdometerUseCaseImpl(
            odometersRepository,
            profileRepository,
            signatureRepository,
            new EventDataSource(database, eldEventsRepository));

    // The return value is not used here; the same provider is later passed to eldStateManager.
    processExitReasonProvider.getExitReasons();

    // Reads profile, odometers and the vehicle list, all of which must already exist.
    hosCalculatorManager = new HosCalculatorManager(
        this,
        profileRepository,
        odometersRepository,
        vehicleListUseCase
    );

    analyticsManager = new AnalyticsManagerImpl(this);

    // Wraps saveOdometerUseCase, so it must come after it.
    saveMidnightOdometerUseCase =
        new SaveMidnightOdometerUseCaseImpl(
            saveOdometerUseCase,
            eldEventsRepository
        );

    intermediateLocationUseCase =
        new IntermediateLocationUseCaseImpl(
            this,
            sessionDataUseCase,
            timeUseCase,
            eldEventsRepository
        );

    eldEventsListUseCase = new EldEventsListUseCaseImpl(eldEventsRepository, timeUseCase);

    mdEventsListUseCase = MdEventsListUseCaseFactory.Companion.create(eldEventsRepository, timeUseCase);

    mdActiveEventsUseCase = new MdActiveEventsUseCaseImpl(sessionDataUseCase, eldEventsLocalDataSource);
    // Indicators derive from the active events use case built just before.
    mdIndicatorsUseCase = new MdIndicatorsUseCaseImpl(mdActiveEventsUseCase);

    connectionStateLocalDataSource = new ConnectionStateLocalDataSourceImpl(
        database.eldConnectionStateEntityDao()
    );

    eldConnectionStateRepository = new EldConnectionStateRepositoryImpl(
        connectionStateLocalDataSource, timeUseCase, sessionDataUseCase
    );

    // Combines session, time, process exit reasons and connection state; the power compliance
    // check and mdEventsManager both take this one manager.
    eldStateManager = new EldStateManager(
        sessionDataUseCase,
        timeUseCase,
        processExitReasonProvider,
        eldConnectionStateRepository
    );

    // one status provider is shared by the record logger and the event logging use case
    EldEventsStatusProvider eldEventsStatusProvider = new EldEventsStatusProvider(eldEventsRepository);

    // One logger instance feeds every malfunction and diagnostic checker below, so all record
    // through the same sink.
    RecordLogger recordSink = new RecordLogger(
        eldEventsRepository, timeUseCase, eldDataUseCase, sessionDataUseCase,
        getLocationUseCase, eldEventsStatusProvider
    );

    // Takes the session time tracker from the start of onCreate, sharing its state with the
    // location monitor.
    LocationMalfunctionChecker locationMalfunction = new LocationMalfunctionChecker(
        recordSink, eldEventsRepository, sessionTimeTracker, timeUseCase);

    // Storage capacity checks report through the shared record logger.
    storageMonitorUseCase = new StorageCapacitySettings(recordSink);

    powerDataDiagnosticsUseCase = new PowerDataDiagnosticsUseCaseImpl(
        eldConnectionStateRepository,
        timeUseCase,
        recordSink,
        eldEventsRepository
    );

    // Stores into the "shared" key-value storage, which invalidate() clears at session end.
    EngineStateStorage engineStateStorage = new EngineStateStorage(
        sharedKeyValueStorage
    );

    // Needs nearly every earlier use case, including power diagnostics and the HOS manager, which
    // is why it is built this late.
    logEldEventUseCase =
        new LogEldEventUseCaseImpl(
            eldEventsRepository,
            timeUseCase,
            sessionDataUseCase,
            eldDataUseCase,
            getLocationUseCase,
            saveMidnightOdometerUseCase,
            intermediateLocationUseCase,
            saveOdometerUseCase,
            odometersRepository,
            signatureRepository,
            specialDrivingUseCase,
            new TimeRecordStateProvider(recordSink),
            new EldTimeSource(timeUseCase, eldDataUseCase, recordSink),
            powerDataDiagnosticsUseCase,
            debugSettingsUseCase,
            eldEventsStatusProvider,
            hosCalculatorManager,
            verifyTimeUseCase
        );

    powerComplianceMalfunctionUseCase = new PowerComplianceMalfunctionUseCaseImpl(
        eldStateManager, timeUseCase, recordSink, eldEventsRepository
    );

    // Keeps its own "DataTransferRepository" store, which is separate from the "shared" one that
    // invalidate() clears.
    dataTransferMonitorUseCase =
        new DataTransferMonitorUseCaseImpl(
            timeUseCase,
            recordSink,
            new DataTransferStorage(new SharedKeyValueStorageImpl(this, "DataTransferRepository"))
        );

    timingMulfunctionUseCase = new TimingMalfunctionUseCaseImpl(
        timeUseCase, recordSink
    );

    // Aggregates all malfunction and diagnostic checkers, so it can only be built after each one
    // exists.
    mdEventsManager =
        new MdEventsManager(
            sessionDataUseCase,
            storageMonitorUseCase,
            powerDataDiagnosticsUseCase,
            powerComplianceMalfunctionUseCase,
            new MdEventTimeSource(eldEventsRepository, timeUseCase, recordSink),
            timingMulfunctionUseCase,
            dataTransferMonitorUseCase,
            eldConnectionStateRepository,
            eldStateManager,
            locationMalfunction
        );

    // Not kept in a field; only the constructor call happens here.
    new DbObserver(
        eldEventsRepository,
        driverSettingsRepository,
        driverInfoRepository,
        intermediateLocationUseCase,
        saveMidnightOdometerUseCase
        );

    // Uses a new converter rather than certificationMapper.
    certificationRepository =
        new CertificationRepositoryImpl(
            database.certificationsDao(), sessionDataUseCase, new CertificationConverterImpl());

    // The method reference defers the RetrofitManager.getApi call until the data source asks for
    // the API.
    historyRepository = HistoryRepositoryFactory.Companion.create(
        new HistoryDataSource(RetrofitManager::getApi),
        eldEventsRepository,
        profileRepository,
        sessionDataUseCase,
        hosCalculatorManager,
        odometersRepository,
        readOnlyOdometersUseCase,
        timeUseCase,
        signatureRepository,
        dvirRepository,
        certificationRepository
    );

    // Gets the same deferred API lookup, plus event logging and session closing so a refresh can
    // log events and end sessions.
    refreshSessionUseCase =
        new RefreshSessionUseCaseImpl(
            RefreshSessionApiFactory.Companion.create(RetrofitManager::getApi),
            sessionDataUseCase,
            logEldEventUseCase,
            eldEventsRepository,
            closeAppSessionUseCase
        );

    // Validates driving events against the event repository before processing.
    unidentifiedDrivingUseCase =
        new UnidentifiedProcessorImpl(
            sessionDataUseCase,
            new DrivingEventValidator(eldEventsRepository),
            eldEventsRepository
        );

    unidentifiedMdEventUseCase =
        new UnidentifiedMdEventUseCaseImpl(
            recordSink, timeUseCase
        );

    // Built with no dependencies, unlike the other location objects.
    locationMonitor = new LocationMonitor();

    editRequestsRepository =
        new EditRequestsRepositoryImpl(
           this,
           new EditRequestsRemoteDataSourceImpl(unidentifiedMdEventUseCase, timeUseCase),
           historyRepository,
           hosCalculatorManager,
           signatureRepository,
           certificationRepository,
           timeUseCase
        );

    // Downcasts the field, which relies on it holding the concrete implementation assigned just
    // above.
    editRequestsListUseCase =
        new EditRequestsListUseCaseImpl(
            (EditRequestsRepositoryImpl) editRequestsRepository
        );

    manageTelematicUseCase =
        new ManageTelematicUseCaseImpl(
            new TelematicsRepository(
                sessionDataUseCase,
                new TelematicLocalDataSource(database.telematicDao()),
                new TelematicsConverter(),
                timeUseCase
            )
        );

    // Reads firmware from the APK assets through the asset manager.
    ioSixFirmwareDataSource = new IoSixFirmwareDataSource(getAssets());

    // Restores the selected-date state only when a driver session is already active.
    if (sessionDataUseCase.isActive()) {
      selectedDateUseCase.initialize();
    }

    // Last step because it needs logEldEventUseCase.
    logEngineStateUseCase =
        LogEngineStateUseCaseFactory.Companion.create(
            timeUseCase,
            new EngineStateCalculator(),
            getLocationUseCase,
            engineStateStorage,
            sessionDataUseCase,
            logEldEventUseCase);

  }

  /**
   * A new use case on every call, built from the shared fields, so each screen gets fresh use-case
   * state over the same repositories.
   */
  public ConfirmVehicleUseCase getConfirmVehicleUseCase() {
    return new ConfirmVehicleUseCaseImpl(
        eldDataUseCase,
        signatureRepository,
        profileRepository,
        sessionDataUseCase,
        logEldEventUseCase,
        hosCalculatorManager,
        eldEventsRepository,
        historyRepository,
        applicationStatePreferences,
        timeUseCase,
        eldConnectionStateRepository,
        verifyTimeUseCase,
        this
    );
  }

  /**
   * The null check makes repeated calls keep the first client. Its callbacks only write connection
   * events to the log file.
   */
  private void initGoogleApiClient() {
    if (googleApiClient == null) {
      googleApiClient = new GoogleApiClient.Builder(this)
          .addApi(LocationServices.API)
          .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(@Nullable Bundle bundle) {
                                      Logger.logToFileNew(TAG, "[GAC] :: CONNECTED!");
                                    }

                                    @Override
                                    public void onConnectionSuspended(int cause) {
                                      Logger.logToFileNew(TAG, "[GAC] :: client onConnectionSuspended. CAUSE: " +
                                          readableConnectionSuspendedCause(cause));
                                    }
                                  }
          )
          .addOnConnectionFailedListener(
              result -> Logger.logToFileNew(TAG, "[GAC] :: client connection failed " + result))
          .build();
    }
  }

  /**
   * Maps the Play services codes 1 and 2 to their constant names; any other value is printed as
   * its number, so 3 gives "3".
   */
  private String readableConnectionSuspendedCause(int cause) {
    return
        cause == 1 ? "CAUSE_SERVICE_DISCONNECTED" :
            cause == 2 ? "CAUSE_NETWORK_LOST" :
                String.valueOf(cause);
  }

  /**
   * Only logs after the superclass call; no cleanup happens here.
   */
  @Override
  public void onTerminate() {
    super.onTerminate();
    Logger.logToFileNew(TAG, "[APP_KILL] :: onTerminate!");
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Logger.logToFileNew(TAG, "[APP_KILL] :: onLowMemory");
  }

  public EldDevicesListener getEldDevicesListener() {
    return devicesListener;
  }

  /**
   * Looked up once from the system service and cached for later calls.
   */
  public LocationManager getLocationManager() {
    if (locationManager == null) {
      locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    return locationManager;
  }

  private DataManager dataManager;

  /**
   * Created on first request and reused for the life of the process.
   */
  public DataManager getDataManager() {
    if (dataManager == null) {
      dataManager = new DataManager();
    }
    return dataManager;
  }

  /**
   * True only when a ConnectivityManager exists and an active network reports connected. A missing
   * manager or no active network gives false.
   */
  @Override
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
        Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return !(activeNetworkInfo == null || !activeNetworkInfo.isConnected());
  }

  /**
   * Defined as the negation of isNetworkAvailable, so the two always disagree.
   */
  @Override
  public boolean isNetworkUnavailable() {
    return !isNetworkAvailable();
  }

  /**
   * Ends the driver session without rebuilding the object graph: cached use-case state is reset
   * first, then static and persisted data are cleared, then the services are stopped. Pref and
   * session data are cleared near the end, after the services are stopped. The fields stay set, so
   * the same objects serve the next login.
   */
  public void invalidate() {
    logEngineStateUseCase.invalidate();
    vehicleListUseCase.invalidate();
    timeUseCase.reset();
    selectedDateUseCase.reset();
    // Clears only the "shared" store; the "btd" and "DataTransferRepository" stores are untouched.
    sharedKeyValueStorage.clear();
    datesToBeReCertifiedUseCase.clear();
    signatureRepository.invalidate();
    userPreferences.invalidate();
    specialDrivingUseCase.clear();
    RetrofitModule.INSTANCE.invalidateChat();
    UserData.INSTANCE.clear();
    // Subject to saveCache, so the selected date may survive this reset.
    App.clear();
    SessionCleaner.clear(this);
    EldCalculationsService.stop(this);
    LocationService.Companion.stop(this);
    DevicesService.stopDevicesService(this);
    HosCalculatorService.Companion.stop(this);
    ChatService.Companion.stop(this);
    getEld().invalidate();
    Pref.clear();
    sessionDataUseCase.clear();
    // The client may be null if it was never built, so the check avoids a NullPointerException.
    if(googleApiClient != null) {
      googleApiClient.disconnect();
    }
    eldLocationMonitor.stop();
    eld.invalidate();
  }
}
