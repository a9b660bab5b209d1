/*
 * Downloads the releases configuration for one app and applies it in three steps. Extra app module
 * specs are replaced in the local database, the cached channel list is synced with the EPG channel
 * keys (fetching schedules for new channels), and SSO required fields are passed to
 * GigyaApiManager. updateConfig chains this on the io scheduler and then reads all stored specs
 * back, falling back to a plain database read when the download emits nothing. It then links each
 * spec into the AppModuleManager, while isEnabled answers from the stored specs.
 */
package co.selrania.android.medi.tv.releases;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.epg.v3.EpgV3Item;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.releases.api.ReleasesResponse;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.ArrayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ExtraAppConfigManager extends AbstractDataProvider<ExtraAppSpec>
{
    @Inject
    ReleasesService mReleasesService;

    @Inject
    ChannelRepository mChannelRepository;

    @Inject
    EpgV3Provider mEpgProvider;

    @Inject
    GigyaApiManager mGigyaApiManager;

    /**
     * This repository is looked up from the default database in the constructor rather than
     * injected.
     */
    ExtraAppSpecRepository mExtraAppSpecRepository;

    private final String mApp;
    private final ReleasesProvider mReleasesProvider;

    private static final String RECOMMENDED = "recommended";
    private static final String REQUIRED = "required";

    AppModuleManager mAppModuleManager;


    public ExtraAppConfigManager( @NonNull final Context context, final AppModuleManager appModuleManager, final String app )
    {
        super( context );

        mApp = app;

        ((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject( ExtraAppConfigManager.this );
        // Injection has to run before this line, because mReleasesService is passed to
        // ReleasesProvider and would still be null otherwise.
        mReleasesProvider = new ReleasesProvider( context, mApp, mReleasesService );

        // This may be null; onNext in updateConfig skips linking when it is.
        mAppModuleManager = appModuleManager;


        mExtraAppSpecRepository = (ExtraAppSpecRepository) DatabaseManager.getDefaultDB( context ).getRepository( ExtraAppSpec.class );
    }



    /**
     * Returns nothing. The chain runs when it is subscribed at the end, and its results take
     * effect only through the spec table, the channel repository, GigyaApiManager and the
     * AppModuleManager links.
     */
    public void updateConfig()
    {
        mReleasesProvider.updateConfig().observeOn( Schedulers.io() ).doOnNext( new Action1<ReleasesResponse>()
        {

            @Override
            public void call( final ReleasesResponse response )
            {
                // A response without a body or a config leaves stored specs, channels and SSO
                // fields untouched.
                if(response.response == null)
                {

                    return;
                }

                if(response.response.config == null)
                {
                    return;
                }

                // Specs are cleared before modules are checked. A config with no modules map
                // therefore empties the table and returns, which also skips the EPG sync and SSO
                // fields below.
                mExtraAppSpecRepository.deleteAll();

                final HashMap<String, ReleasesResponse.ModuleDescription> modules = response.response.config.modules;



                if(modules == null)
                {
                    return;
                }


                // Pattern Z accepts offsets such as +0000 but not a literal Z, which is why a
                // trailing Z in the payload is rewritten before parsing.
                final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.FRANCE );

                for( final String key : modules.keySet() )
                {
                    final ReleasesResponse.ModuleDescription moduleDescription = modules.get( key );

                    final ExtraAppSpec extraAppSpec = new ExtraAppSpec();

                    // The module map key becomes the primary key, so isEnabled looks modules up by
                    // that key.
                    extraAppSpec.id = key;

                    extraAppSpec.appOrder = moduleDescription.order;
                    extraAppSpec.urlScheme = moduleDescription.urlScheme;
                    extraAppSpec.appId = moduleDescription.appId;
                    extraAppSpec.name = moduleDescription.name;
                    extraAppSpec.action = moduleDescription.action;
                    extraAppSpec.shortDescription = moduleDescription.shortDescription;
                    extraAppSpec.longDescription = moduleDescription.longDescription;
                    extraAppSpec.parentSeriesOid = moduleDescription.parentSeriesOid;
                    extraAppSpec.iconUrl = moduleDescription.iconUrl;
                    extraAppSpec.imageUrlSmall = moduleDescription.imageUrlSmall;
                    extraAppSpec.imageUrlLarge = moduleDescription.imageUrlLarge;

                    try
                    {
                        // A missing start means active from epoch 0 and a missing stop means never
                        // expiring. These match the half-open window in ExtraAppSpec.isActive.
                        if(moduleDescription.start != null)
                        {
                            extraAppSpec.start = sdf.parse( moduleDescription.start.replace( "Z", "+0000" ) ).getTime();
                        }
                        else
                        {
                            extraAppSpec.start = 0;
                        }

                        if(moduleDescription.stop != null)
                        {
                            extraAppSpec.stop = sdf.parse( moduleDescription.stop.replace( "Z", "+0000" ) ).getTime();
                        }
                        else
                        {
                            extraAppSpec.stop = Long.MAX_VALUE;
                        }

                        mExtraAppSpecRepository.addOrUpdate( extraAppSpec );
                    }
                    catch( final Exception e )
                    {
                        // A bad date skips only this module's write and the other modules are
                        // still stored. Because the table was cleared, the skipped module reads as
                        // disabled afterwards.
                        ServiceProvider.get( LoggingService.class ).log( ExtraAppConfigManager.class, e );
                        ServiceProvider.get( CrashLoggingService.class ).logException( e );
                    }
                }


                final ReleasesResponse.EpgConfig epg = response.response.config.epg;


                if(epg != null)
                {
                    if(epg.channels != null)
                    {
                        // Cached channels are read ordered and reduced to their keys for
                        // comparison with the config's channel keys.
                        final List<Channel> cachedChannels = mChannelRepository.findOrdered();
                        final List<String> cachedChannelKeys = new ArrayList<>();
                        for( Channel cachedChannel : cachedChannels )
                        {
                            cachedChannelKeys.add( cachedChannel.key );
                        }

                        final ArrayUtils.ListDiff<String> diff = ArrayUtils.compareLists( cachedChannelKeys, Arrays.asList( epg.channels ) );

                        // Keys that are no longer in the config are deleted by id, even when
                        // nothing was added.
                        for( String removed : diff.removed  )
                        {
                            mChannelRepository.deleteById( removed );
                        }

                        // Only new keys trigger a rebuild. All channels are then recreated from
                        // the config array with their array index, so the config order replaces
                        // the cached order. A change that only removes channels keeps the existing
                        // rows and their order.
                        if( diff.added.size() > 0 )
                        {
                            mChannelRepository.deleteAll();

                            for(int i = 0; i < epg.channels.length; i++)
                            {
                                String key = epg.channels[i];

                                final String name = getNameForChannel( key );

                                mChannelRepository.add( new Channel( i, key, name ) );
                            }

                            final long time = System.currentTimeMillis();

                            // Schedules are fetched only for the added keys, not for channels that
                            // were already cached.
                            final List<String> addedChannelIds = new ArrayList<>();
                            for( final String addedChannelKey : diff.added )
                            {
                                addedChannelIds.add( addedChannelKey );
                            }

                            // Starting from null, the first call returns today's request alone and
                            // the second places it before tomorrow's, so day 0 items are emitted
                            // before day 1 items.
                            Observable<List<EpgV3Item>> observable = null;
                            observable = appendForDay( observable, time, 0, addedChannelIds );
                            observable = appendForDay( observable, time, 1, addedChannelIds );

                            // Subscribing is what starts the schedule requests, on the io
                            // scheduler.
                            observable.observeOn( Schedulers.io() ).subscribeOn( Schedulers.io() ).subscribe( new Subscriber<List<EpgV3Item>>()
                            {
                                @Override
                                public void onCompleted()
                                {

                                }

                                @Override
                                public void onError( final Throwable e )
                                {

                                }

                                @Override
                                public void onNext( final List<EpgV3Item> epgV3Items )
                                {


                                }
                            } );
                        }


                    }

                }

                // This line is reached only when the config and its modules map are present,
                // whether or not the EPG section exists.
                mGigyaApiManager.setRequiredFields( response.response.config.ssoRequiredFields );
            }
        } ).map( new Func1<ReleasesResponse, List<ExtraAppSpec>>()
        {
            @Override
            public List<ExtraAppSpec> call( final ReleasesResponse updateResult )
            {
                // This runs after doOnNext, so the list reflects the specs just written; a null
                // findAll result passes on as a null item.
                final List<ExtraAppSpec> appSpecs = mExtraAppSpecRepository.findAll();

                if( appSpecs != null )
                {
                    return appSpecs;
                }

                return null;
            }
        } ).switchIfEmpty( Observable.just( "" ).observeOn( Schedulers.io() ).map( new Func1<String, List<ExtraAppSpec>>()
        {
            @Override
            public List<ExtraAppSpec> call( final String s )
            {
                // This branch is used only when updateConfig completes without emitting a
                // response, so modules already stored are still linked.
                final List<ExtraAppSpec> update = mExtraAppSpecRepository.findAll();

                if( update != null )
                {
                    return update;
                }

                return null;
            }
        } ) ).subscribe( new Subscriber<List<ExtraAppSpec>>()
        {
            @Override
            public void onCompleted()
            {

            }


            @Override
            public void onError( final Throwable e )
            {
                // Errors from the download or from any uncaught step above end the chain here and
                // are logged; no specs are linked in that case.
                ApiLogging.log( getContext(), e, "Releases" );
                ServiceProvider.get( LoggingService.class ).log( ExtraAppConfigManager.class, e );
            }


            @Override
            public void onNext( final List<ExtraAppSpec> extraAppSpecs )
            {
                // A null list and a null module manager are both skipped without error.
                if( extraAppSpecs != null )
                {
                    if( mAppModuleManager != null )
                    {
                        for( final ExtraAppSpec extraAppSpec : extraAppSpecs )
                        {
                            mAppModuleManager.linkAppSpec( extraAppSpec );
                        }
                    }
                }
            }
        } );

    }

    // FIXME factor out epg reload mechanism to epg v3 provider
    private Observable<List<EpgV3Item>> appendForDay( @Nullable final Observable<List<EpgV3Item>> inputObservable, final long startTime, final int dayOffset, @NonNull final List<String> channelKeys )
    {
        // The l on 24l makes the product long. dayOffset 1 adds 86,400,000 ms, and offsets of 25
        // days or more would overflow int arithmetic.
        final long start = startTime + ( dayOffset * 24l * 60 * 60 * 1000 );

        Observable<List<EpgV3Item>> outputObservable = mEpgProvider.getSchedule( channelKeys, start, 1 );

        if( inputObservable != null )
        {
            // startWith emits every item of the earlier observable before this one's.
            outputObservable = outputObservable.startWith( inputObservable );
        }

        return outputObservable;
    }


    /**
     * Maps known channel keys to display names, with two keys sharing one name; any other key is
     * returned unchanged.
     */
    @NonNull
    private String getNameForChannel( @NonNull final String key )
    {
        String name;
        switch( key )
        {
            case "een":
                name = "één";
                break;

            case "canvas":
                name = "Canvas";
                break;

            case "ketnet":
                name = "Ketnet";
                break;

            case "vtm":
                name = "VTM";
                break;

            case "q2":
            case "2be":
                name = "Q2";
                break;

            case "vier":
                name = "VIER";
                break;

            case "vijf":
                name = "VIJF";
                break;

            case "zes":
                name = "ZES";
                break;

            case "kzoom":
                name = "VTMKZOOM";
                break;

            case "njam":
                name = "Njam!";
                break;

            case "kadet":
                name = "Kadet";
                break;

            case "mtvvl":
                name = "MTV";
                break;

            case "acht":
                name = "CAZ";
                break;

            case "vitaya":
                name = "Vitaya";
                break;

            case "disneyvl":
                name = "Disney Channel";
                break;

            case "studio100":
                name = "Studio 100 TV";
                break;

            default:
                name = key;
                break;
        }

        return name;
    }


    public boolean isUpdateRequired()
    {
        // Both update checks delegate to ReleasesProvider, which received this app's id at
        // construction.
        return mReleasesProvider.isUpdateRequired();
    }


    public boolean isUpdateRecommended()
    {
        return mReleasesProvider.isUpdateRecommended();
    }


    public boolean isEnabled( @NonNull String id )
    {
        // Looks up the spec by module key and returns false when none is stored or the current
        // time is outside its window.
        ExtraAppSpec extraAppSpec = mExtraAppSpecRepository.select( id );
        return extraAppSpec != null && extraAppSpec.isActive();
    }


}
