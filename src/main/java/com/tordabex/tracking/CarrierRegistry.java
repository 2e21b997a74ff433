/*
 * Keeps one lazily built, shared list of shipping carrier entries and offers three services over
 * it: a choice list with a leading placeholder, a matching pass that flags the carriers whose
 * pattern accepts a tracking number, and a tracking URL builder. The static carriers list is the
 * only state, and every public method works on those same CarrierItem objects. getMatchingCarriers
 * changes their selected flag and sorts the cached list in place, so later calls to
 * getCarrierChoices or buildTrackingUrl see that flag and that order. No call order is required,
 * because each public method first goes through getCarriers, which builds the list when it is
 * still null.
 */
package com.tordabex.tracking;

import android.content.res.Resources;

import com.Magento.MobileAssistant.R;

import java.util.ArrayList;
import java.util.Collections;

public class CarrierRegistry {
    /**
     * Cache that getCarriers fills on its first call and never clears afterwards; every other
     * method reaches it only through getCarriers, never by reading the field, so it is never seen
     * as null.
     */
    private static ArrayList<CarrierItem> carriers;

    /**
     * Builds the list once and then returns the same instance on every call, so callers that
     * change items or their order change them for all later callers too.
     */
    private static ArrayList<CarrierItem> getCarriers() {
        if( carriers == null ) {
            carriers = new ArrayList<CarrierItem>();
            // Each entry gets an integer id, a display name, a URL template, a regular expression
            // and a drawable. buildTrackingUrl fills every "@" in the template with the tracking
            // number, and this entry alone also carries a "%d" slot for the ship date. Ids are not
            // contiguous (for example 15 to 18 are skipped), so lookups must compare ids and must
            // never index by id.
            carriers.add( new CarrierItem( 1, "USPS", "https://tools.usps.com/go/TrackConfirmAction_input?json=true&qtc_tLabels1=@&qtc_senddate1=%d", "^[A-Z]{2}[0-9]{9}US$", R.drawable.ic_carrier_usps ) );
            carriers.add( new CarrierItem( 2, "UPS", "http://wwwapps.ups.com/WebTracking/track?track=yes&trackNums=@", "^1Z[0-9]{16}$", R.drawable.ic_carrier_ups ) );
            carriers.add( new CarrierItem( 3, "Nova Poshta", "http://novaposhta.ua/uk/tracking/?cargo_number=@", "^[0-9]{11}$|^[0-9]{14}$", R.drawable.ic_carrier_nova_poshta ) );
            carriers.add( new CarrierItem( 4, "InTime", "http://www.intime.ua/ttn/?ttn=@", "^[0-9]{10}$", R.drawable.ic_carrier_intime ) );
            carriers.add( new CarrierItem( 5, "Canada Post", "http://www.canadapost.ca/cpotools/apps/track/personal/findByTrackNumber?trackingNumber=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_canada_post ) );
            carriers.add( new CarrierItem( 6, "FedEx", "https://www.fedex.com/apps/fedextrack/?tracknumbers=@", "^[0-9]{10,22}$", R.drawable.ic_carrier_fedex ) );
            carriers.add( new CarrierItem( 7, "DHL Express (Piece ID)", "http://www.dhl.com/en/express/tracking.html?AWB=@&brand=DHL", "^[0-9]{10}$|^JD[0-9]{18}$", R.drawable.ic_carrier_dhl_express ) );
            carriers.add( new CarrierItem( 8, "DPD", "https://tracking.dpd.de/parcelstatus?query=@", "^[0-9]{12}$|^[0-9]{13}[A-Z]{1}|[0-9]{1}$", R.drawable.ic_carrier_dpd ) );
            carriers.add( new CarrierItem( 9, "DSV", "https://www.tracktrace.dsv.com/newtracking/public/PublicSearch.spr?sid=@&mode=reference&action=directSearch", "^[0-9]{9,12}$", R.drawable.ic_carrier_dsv ) );
            carriers.add( new CarrierItem( 10, "Canpar Courier", "http://www.canpar.ca/en/track/TrackingAction.do?type=0&reference=@", "^[A-Z]{1}[0-9]{21}$", R.drawable.ic_carrier_canpar_courier ) );
            carriers.add( new CarrierItem( 11, "YRC", "https://my.yrc.com/tools/#/track/shipments?referenceNumber=@&referenceNumberType=PRO", "^[0-9]{3}[-]?[0-9]{6}([-]?[0-9]{1})?$", R.drawable.ic_carrier_yrc ) );
            carriers.add( new CarrierItem( 12, "i-parcel", "https://tracking.i-parcel.com/Home/Index?trackingnumber=@", "^[A-Z]{6}[0-9]{11}$", R.drawable.ic_carrier_i_parcel ) );
            carriers.add( new CarrierItem( 13, "SkyNet Worldwide Express", "https://iskynettrack.skynetwwe.info/ShipmentTrackSingle.aspx?textfield=@&radiobutton=SB", "^[0-9]{12}$", R.drawable.ic_carrier_skynet_worlwide_express ) );
            carriers.add( new CarrierItem( 14, "Aramex", "http://www.aramex.com/track-results-multiple.aspx?ShipmentNumber=@", "^[0-9]{11}$", R.drawable.ic_carrier_aramex ) );
            carriers.add( new CarrierItem( 19, "DHL eCommerce", "http://webtrack.dhlglobalmail.com/?trackingnumber=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_dhl ) );
            carriers.add( new CarrierItem( 20, "UPS Freight", "http://ltl.upsfreight.com/shipping/tracking/TrackingDetail.aspx?TrackProNumber=@", "^[0-9]{9}$", R.drawable.ic_carrier_ups_freight ) );
            carriers.add( new CarrierItem( 21, "Estes", "http://www.estes-express.com/WebApp/ShipmentTracking/?search_criteria=@", "^[0-9]{10}$", R.drawable.ic_carrier_estes ) );
            carriers.add( new CarrierItem( 22, "TNT", "http://www.tnt.com/webtracker/tracking.do?cons=@&requesttype=GEN&searchType=CON", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_tnt ) );
            carriers.add( new CarrierItem( 23, "OnTrac", "https://www.ontrac.com/trackingres.asp?tracking_number=@", "^[A-Z]{1}[0-9]{14}$", R.drawable.ic_carrier_ontrac ) );
            carriers.add( new CarrierItem( 24, "LaserShip", "http://www.lasership.com/track/@", "^[0-9]{1}[A-Z]{2}[0-9]{12}$", R.drawable.ic_carrier_lasership ) );
            carriers.add( new CarrierItem( 25, "RL Carriers", "http://www.rlcarriers.com/shiptrace2.asp?traceseek=PRO&TRACENUM=@", "^[0-9]{9}$", R.drawable.ic_carrier_rl_carriers ) );
            carriers.add( new CarrierItem( 26, "Yodel International", "http://www.myyodel.co.uk/tracking?parcel_id=@", "^[0-9]{1}[A-Z]{3}[0-9]{8}[A-Z]{1}$", R.drawable.ic_carrier_yodel_international ) );
            carriers.add( new CarrierItem( 27, "DPD Ireland", "http://www2.dpd.ie/Services/QuickTrack/tabid/222/ConsignmentID/@/Default.aspx", "^[0-9]{9}$", R.drawable.ic_carrier_dpd ) );
            carriers.add( new CarrierItem( 28, "Collect+", "https://www.collectplus.co.uk/track/@", "^[A-Z]{1}[0-9]{6,15}$", R.drawable.ic_carrier_collect_plus ) );
            carriers.add( new CarrierItem( 29, "Interlink Express", "http://www.interlinkexpress.com/apps/tracking/?parcel=@", "^[0-9]{14}[A-Z]{1}$", R.drawable.ic_carrier_interlink_express ) );
            carriers.add( new CarrierItem( 30, "Hermesworld", "https://tracking.hermesworld.com/?TrackID=@", "^[0-9]{16}$", R.drawable.ic_carrier_hermesworld ) );
            carriers.add( new CarrierItem( 31, "Fastway Ireland", "http://www.fastway.ie/courier-services/track-your-parcel?l=@", "^[A-Z]{2}[0-9]{10}$", R.drawable.ic_carrier_fastway ) );
            carriers.add( new CarrierItem( 32, "myHermes UK", "https://www.myhermes.co.uk/tracking-results.html?trackingNumber=@", "^[0-9]{16}$|P[0-9]{8}$", R.drawable.ic_carrier_myhermes_uk ) );
            carriers.add( new CarrierItem( 33, "FedEx UK", "https://www.fedexuk.net/accounts/QuickTrack.aspx?consignment=@", "^[0-9]{10,22}$", R.drawable.ic_carrier_fedex_uk ) );
            carriers.add( new CarrierItem( 34, "An Post", "https://track.anpost.ie/TrackingResults.aspx?rtt=0&site=website&trackcode=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_an_post ) );
            carriers.add( new CarrierItem( 36, "Deutsche Post DHL", "http://nolp.dhl.de/nextt-online-public/set_identcodes.do?idc=@&extendedSearch=true", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_dhl ) );
            carriers.add( new CarrierItem( 37, "Asendia Germany", "http://www.asendia.de/en/tracking-result/?trcnr=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_asendia ) );
            carriers.add( new CarrierItem( 38, "Colissimo", "http://www.colissimo.fr/portail_colissimo/suivre.do?parcelnumber=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_colissimo ) );
            carriers.add( new CarrierItem( 39, "DHL Parcel NL", "https://www.dhlparcel.nl/nl/particulier/ontvangen/track-trace?tt=@", "^[0-9]{1}[A-Z]{4}[0-9]{10}$", R.drawable.ic_carrier_dhl_parcel_nl ) );
            carriers.add( new CarrierItem( 40, "Nexive (TNT Post Italy)", "https://www.sistemacompleto.it/Tracking-Spedizioni-Nexive.aspx?b=@", "^[A-Z]{5}[0-9]{15}$", R.drawable.ic_carrier_nexive_tnt_post_italy ) );
            carriers.add( new CarrierItem( 41, "DHL Poland Domestic", "http://www.dhl.com.pl/sledzenieprzesylkikrajowej/szukaj.aspx?m=0&sn=@", "^[0-9]{11}$", R.drawable.ic_carrier_dhl ) );
            carriers.add( new CarrierItem( 42, "FedEx Poland Domestic", "https://poland.fedex.com/domestic-shipping/pub/tracktrace.do?action=recherche_complet&packageId=@", "^[0-9]{13}$", R.drawable.ic_carrier_fedex_uk ) );
            carriers.add( new CarrierItem( 43, "Geniki Taxydromiki", "http://www.taxydromiki.gr/en/track/@", "^[0-9]{10}$", R.drawable.ic_carrier_geniki_taxydromiki ) );
            carriers.add( new CarrierItem( 45, "Austrian Post", "https://www.post.at/en/track_trace.php/details?pnum1=@", "^[0-9]{22}$", R.drawable.ic_carrier_austrian_post ) );
            carriers.add( new CarrierItem( 46, "Chronopost Portugal", "http://chronopost.pt/en/getting-parcel/track-and-trace?reference=@", "^[0-9]{14}[A-Z]{1}$", R.drawable.ic_carrier_chronopost_portugal ) );
            carriers.add( new CarrierItem( 48, "Posten Norge/Bring", "http://sporing.posten.no/sporing.html?q=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_posten_norge_bring ) );
            carriers.add( new CarrierItem( 49, "Bulgarian Posts", "http://www.bgpost.bg/IPSWebTracking/IPSWeb_item_events.asp?itemid=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_bulgarian_posts ) );
            carriers.add( new CarrierItem( 50, "TrakPak", "http://www.trackmytrakpak.com/trakpak.aspx?mytrakpaknumber=@&mytrakpakid=GB", "^[A-Z]{3}[0-9]{4}[A-Z]{2}[0-9]{11}$", R.drawable.ic_carrier_trakpak ) );
            carriers.add( new CarrierItem( 52, "SGT Corriere Espresso", "https://mybizportal.sogetras.it/Public/RicercaLdv.aspx?ldv=@", "^[A-Z]{2}[0-9]{8}$", R.drawable.ic_carrier_sgt_corriere_espresso ) );
            carriers.add( new CarrierItem( 53, "DPD Poland", "https://tracktrace.dpd.com.pl/parcelDetails?p1=@", "^[0-9]{14}$", R.drawable.ic_carrier_dpd ) );
            carriers.add( new CarrierItem( 55, "GLS", "https://gls-group.eu/EU/en/parcel-tracking?match=@", "^[0-9]{11}$", R.drawable.ic_carrier_gls ) );
            carriers.add( new CarrierItem( 56, "Swiss Post", "https://service.post.ch/EasyTrack/submitParcelData.do?formattedParcelCodes=@&from_directentry=True&directSearch=false&VTI-GROUP=1&service=ttb", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_swiss_post ) );
            // This template holds "@" twice, and String.replace substitutes every occurrence, so
            // the tracking number appears in both query parameters.
            carriers.add( new CarrierItem( 57, "TNT France", "http://www.tnt.fr/public/suivi_colis/recherche/visubontransport.do?bonTransportOuRef=@&bonTransport=@", "^[0-9]{16}$", R.drawable.ic_carrier_tnt ) );
            carriers.add( new CarrierItem( 59, "Delivree King", "http://dk.delivreeking.com/track_me/multipleawb_open/?awb=@&order=&news_go=Track+Now", "^[0-9]{9}$", R.drawable.ic_carrier_delivree_king ) );
            carriers.add( new CarrierItem( 60, "XpressBees", "http://www.xpressbees.com/MainTrackShipment.aspx?tracking_id=@", "^[0-9]{12}$", R.drawable.ic_carrier_xpressbees ) );
            carriers.add( new CarrierItem( 61, "2GO", "http://supplychain.2go.com.ph/CustomerSupport/etrace/indiv1.asp?code=@", "^[A-Z]{1}[0-9]{7}[A-Z]{1}$", R.drawable.ic_carrier_2go ) );
            carriers.add( new CarrierItem( 62, "Dotzot", "http://webxpress.cloudapp.net/DMS_DOTZOT/GUI/Tracking_New/WebSite/TrackConsignment_new.Aspx?track_flag=A&CONSIGNMENT=@", "^[A-Z]{1}[0-9]{11}$", R.drawable.ic_carrier_dotzot ) );
            carriers.add( new CarrierItem( 63, "Qxpress", "http://www.qxpress.asia/eng/html/customer_tracking_view.html?value=@", "^[A-Z]{4}[0-9]{7}$", R.drawable.ic_carrier_qxpress ) );
            carriers.add( new CarrierItem( 64, "SRE Korea", "http://www.srekorea.co.kr/default_type3.asp?invoice=@", "^[A-Z]{2}[0-9]{10}[A-Z]{2}$", R.drawable.ic_carrier_sre_korea ) );
            carriers.add( new CarrierItem( 65, "Bluedart", "http://www.bluedart.com/servlet/RoutingServlet?handler=tnt&action=awbquery&awb=awb&numbers=@", "^[0-9]{11}$", R.drawable.ic_carrier_bluedart ) );
            carriers.add( new CarrierItem( 66, "Gati-KWE", "http://www.gatikwe.com/single_dkt_track_int.jsp?dktChoice=docketno&dktNo=@", "^[0-9]{9}$", R.drawable.ic_carrier_gati_kwe ) );
            carriers.add( new CarrierItem( 67, "Xend Express", "http://xend.com.ph/Tracker.aspx?waybill=@", "^[0-9]{9}$", R.drawable.ic_carrier_xend_express ) );
            carriers.add( new CarrierItem( 68, "RAF Philippines", "http://www.raf.ph/tracktrace.asp?awbno1=@", "^[0-9]{6}$", R.drawable.ic_carrier_raf_philippines ) );
            carriers.add( new CarrierItem( 69, "Wahana", "http://www.wahanatracking.com/iframe/track.asp?ttk=@", "^[0-9]{13}$", R.drawable.ic_carrier_wahana ) );
            // Both "@" marks are replaced, so the first parameter gets the number followed by the
            // literal text "_WayBill".
            carriers.add( new CarrierItem( 70, "Red Express", "https://www.getsetred.net/Tracking?WayBills=@_WayBill&Type=WayBill&IsOutSidePage=yes&Ref=@", "^[0-9]{6}$", R.drawable.ic_carrier_red_express ) );
            carriers.add( new CarrierItem( 71, "GoJaVAS", "http://gojavas.com/docket_details.php?pop=docno&docno=@", "^[A-Z]{7}[0-9]{6}$", R.drawable.ic_carrier_gojavas ) );
            carriers.add( new CarrierItem( 72, "Pos Laju", "http://www.poslaju.com.my/track-trace/#trackingIds=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_pos_laju ) );
            carriers.add( new CarrierItem( 74, "RPX", "http://www.rpxonline.com/index.php?option=com_track&mIBaseListView=tracking&qType=T&sid=@", "^[0-9]{9}$", R.drawable.ic_carrier_rpx ) );
            carriers.add( new CarrierItem( 75, "Ecargo", "http://web.ecargo.asia/script/users/tracking.php?mode=search&search_no=@", "^[A-Z]{2}[0-9]{10}$", R.drawable.ic_carrier_ecargo ) );
            carriers.add( new CarrierItem( 76, "Ecom Express", "http://billing.ecomexpress.in/track_me/multipleawb_open/?awb=@&order=&news_go=track+now", "^[0-9]{9}$", R.drawable.ic_carrier_ecom_express ) );
            carriers.add( new CarrierItem( 77, "Pos Malaysia", "http://www.pos.com.my/postal-services/quick-access/?track-trace#trackingIds=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_pos_malaysia ) );
            carriers.add( new CarrierItem( 78, "SKYNET", "http://www.courierworld.com/scripts/webcourier1.dll/TrackingResultwoheader?type=4&nid=1&hawbNoList=@", "^[0-9]{12}$", R.drawable.ic_carrier_skynet_worlwide_express ) );
            carriers.add( new CarrierItem( 79, "AIR21", "http://www.air21.com.ph/main/shipment-tracking.php?a=@&track=TRACK", "^[0-9]{12}$", R.drawable.ic_carrier_air21 ) );
            carriers.add( new CarrierItem( 80, "CouriersPlease", "http://www.couriersplease.com.au/37:ezytrak-results?couponid=@", "^[0-9]{11}$", R.drawable.ic_carrier_couriersplease ) );
            carriers.add( new CarrierItem( 81, "UBI Logistics Australia", "http://smartparcel.gotoubi.com/home?trackNos=@", "^[A-Z]{3}[0-9]{13}$", R.drawable.ic_carrier_ubi_logistics_australia ) );
            carriers.add( new CarrierItem( 82, "Australia Post", "http://auspost.com.au/track/track.html?id=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_australia_post ) );
            carriers.add( new CarrierItem( 83, "Fastway Couriers Australia", "http://www.fastway.com.au/courier-services/track-your-parcel?l=@", "^[0-9]{1}[A-Z]{1}[0-9]{10}$", R.drawable.ic_carrier_fastway ) );
            carriers.add( new CarrierItem( 84, "New Zealand Post", "https://www.nzpost.co.nz/tools/tracking/item/@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_new_zealand_post ) );
            carriers.add( new CarrierItem( 85, "Toll IPEC", "https://online.toll.com.au/trackandtrace/traceConsignments.do?consignments=@", "^[0-9]{13}$", R.drawable.ic_carrier_toll ) );
            carriers.add( new CarrierItem( 86, "CourierPost", "http://trackandtrace.courierpost.co.nz/search/@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_courierpost ) );
            carriers.add( new CarrierItem( 87, "Toll Priority", "https://online.toll.com.au/trackandtrace/traceConsignments.do?consignments=@", "^[0-9]{13}$", R.drawable.ic_carrier_toll ) );
            carriers.add( new CarrierItem( 88, "Fastway Couriers New Zealand", "http://www.fastway.co.nz/courier-services/track-your-parcel?l=@", "^[A-Z]{1}[0-9]{11}$", R.drawable.ic_carrier_fastway ) );
            carriers.add( new CarrierItem( 89, "JCEX", "http://www.jcex.com/EN/Tracking-Result2.asp?WLYD_NUM=@&act=detail", "^[0-9]{9}$", R.drawable.ic_carrier_jcex ) );
            carriers.add( new CarrierItem( 90, "Correos Chile", "http://www.correos.cl/SitePages/seguimiento/seguimiento.aspx?envio=@", "^[A-Z]{2}[0-9]{9}[A-Z]{2}$", R.drawable.ic_carrier_correos_chile ) );
            carriers.add( new CarrierItem( 91, "Fastway Couriers South Africa", "http://www.fastway.co.za/our-services/track-your-parcel?l=@", "^[A-Z]{2}[0-9]{10}$", R.drawable.ic_carrier_fastway ) );
            carriers.add( new CarrierItem( 92, "RAM", "https://www.ram.co.za/Tracking?trackingNumber=@", "^[0-9]{6}$", R.drawable.ic_carrier_ram ) );
            carriers.add( new CarrierItem( 93, "OCA Argentina", "https://www1.oca.com.ar/OEPTrackingWeb/trackingenvio.asp?numero1=@", "^[0-9]{19}$", R.drawable.ic_carrier_oca_argentina ) );
            carriers.add( new CarrierItem( 94, "DPE Worldwide Express", "http://www.dpe.co.za/trackenq_general.asp?lstConnote=@&Track=TRACK", "^[0-9]{12}$", R.drawable.ic_carrier_dpe_worldwide_express ) );
            carriers.add( new CarrierItem( 95, "CourierPlus", "http://www.coplos.wqxs.com/common/track_trace.php?hawb=@&check_status=Check%20status", "^[0-9]{9}$", R.drawable.ic_carrier_courierplus ) );
            carriers.add( new CarrierItem( 96, "Courierit", "http://www.courierit.co.za/Trackit/Trackit.aspx?WaybillNumber=@&AccountNumber=TRACKIT&ReferenceNumber=", "^[0-9]{6}$", R.drawable.ic_carrier_courierit ) );
            // An empty pattern passed to String.matches only accepts the empty string, so this
            // entry and the ones below with empty patterns are never flagged for a real tracking
            // number.
            carriers.add( new CarrierItem( 97, "ICC Worldwide", "http://iccworld.com/track.asp?txtawbno=@", "", R.drawable.ic_carrier_icc_worldwide ) );
            carriers.add( new CarrierItem( 98, "DPEX Worldwide", "https://www.dpex.com/Tools-And-Applications/Track-And-Trace?cn=@", "^[0-9]{12}$", R.drawable.ic_carrier_dpex_worldwide ) );
            carriers.add( new CarrierItem( 99, "La Poste", "http://www.csuivi.courrier.laposte.fr/suivi/index?id=@", "", R.drawable.ic_carrier_la_poste ) );
            carriers.add( new CarrierItem( 100, "Posteitaliane", "https://www.poste.it/cerca/index.html#/risultati-spedizioni/@", "", R.drawable.ic_poste_italiane ) );
            // This template has no "@", so buildTrackingUrl returns it unchanged, whatever
            // tracking number it is given.
            carriers.add( new CarrierItem( 101, "India Post", "https://www.indiapost.gov.in/VAS/Pages/trackconsignment.aspx", "", R.drawable.ic_carrier_india_post ) );
            carriers.add( new CarrierItem( 102, "AfterShip", "https://track.aftership.com/@", "", R.drawable.ic_aftershiping ) );
        }
        return carriers;
    }

    /**
     * Applies each carrier's pattern to the whole tracking number with String.matches, which needs
     * a full match, not a substring match. For example "1Z1234567890123456" (the letters 1Z
     * followed by 16 digits) sets selected on id 2 and clears it on most others. The flag is
     * written on the cached objects themselves, and every entry is overwritten on each call, so no
     * stale flag from an earlier number survives. A null trackingNum throws NullPointerException
     * on the first matches call.
     */
    private static ArrayList<CarrierItem> markMatches( String trackingNum ) {
        ArrayList<CarrierItem> carriers = getCarriers();
        int size = carriers.size();

        for( int i = 0; i < size; i++ ) {
            CarrierItem carrier = carriers.get( i );
            // The string returned by getPhone() is compiled as a regular expression here, so it
            // must be valid regex syntax, or matches throws PatternSyntaxException and the flags
            // set so far stay as they are.
            if( trackingNum.matches( carrier.getPhone() ) )
                carrier.setSelected( true );
            else
                carrier.setSelected( false );
            // Puts the same object back at the same index, so the list's contents do not change;
            // the flag change on the item is what takes effect.
            carriers.set( i, carrier );
        }

        return carriers;
    }

    /**
     * Turns a "year-month-day" date, optionally followed by a space and a time, into month, day
     * and year joined by "%2F", the URL-encoded slash. Example: "2016-03-14 10:22:00" splits on
     * the space to "2016-03-14", then on "-" to ["2016","03","14"], and gives "03%2F14%2F2016". An
     * input with fewer than two hyphens in its first token throws ArrayIndexOutOfBoundsException.
     */
    private static String formatShipDate( String shipDate ) {
        String date = shipDate.split( " " )[0];
        String[] split = date.split( "-" );
        return split[1] + "%2F" + split[2] + "%2F" + split[0];
    }

    /**
     * Returns a fresh list whose first item is a placeholder with id 0, the localized
     * select_carrier text, empty template and pattern, and drawable 0, followed by all cached
     * carriers. Only the outer list is new, so callers that change the carrier items change the
     * shared cache. The placeholder is not in the cache, so buildTrackingUrl returns null for id
     * 0.
     */
    public static ArrayList<CarrierItem> getCarrierChoices(Resources resources) {
        ArrayList<CarrierItem> carriersList = new ArrayList<>();

        String choiceStr = resources.getString( R.string.select_carrier );
        CarrierItem choiceCarrier = new CarrierItem( 0, choiceStr, "", "", 0 );
        carriersList.add( choiceCarrier );
        // The carriers come in the cache's current order, which a previous getMatchingCarriers
        // call may have changed by sorting.
        carriersList.addAll( getCarriers() );

        return carriersList;
    }

    /**
     * Flags the matching carriers, sorts the shared list with CarrierItem's own compareTo, and
     * returns a copy of it in that order. The copy is shallow: it holds the same objects as the
     * cache, so their selected flags stay visible to every other method, and the cache keeps the
     * sorted order.
     */
    public static ArrayList<CarrierItem> getMatchingCarriers( String trackingNum ) {
        ArrayList<CarrierItem> matchingCarriers = markMatches( trackingNum );
        // Sorts the cached list in place, because markMatches returns the cache itself and not a
        // copy. CarrierItem must implement Comparable for this call to compile, and the resulting
        // order comes only from its compareTo.
        Collections.sort( matchingCarriers );

        // Copying means callers can add to or remove from the returned list without changing the
        // cache, though changes to the items still reach it.
        ArrayList<CarrierItem> sortMatchingCarriers = new ArrayList<>();
        for( CarrierItem item : matchingCarriers ) {
            sortMatchingCarriers.add( item );
        }

        return sortMatchingCarriers;
    }

    /**
     * Finds the first cached carrier whose id equals carrierId, by a linear scan, and fills its
     * template. Returns null when no carrier has that id, which includes the placeholder id 0 from
     * getCarrierChoices. A null trackingNumber makes String.replace throw NullPointerException
     * once a carrier matches.
     */
    public static String buildTrackingUrl( int carrierId, String trackingNumber, String dateShipped ) {
        ArrayList<CarrierItem> carriers = getCarriers();
        for( CarrierItem carrier : carriers ) {
            if( carrier.getId() == carrierId ) {
                // String.replace changes every "@", not just the first, and treats "@" as plain
                // text, so a tracking number with regex-special characters is inserted exactly as
                // given.
                String trackingUrl = carrier.getWebsite().replace( "@", trackingNumber );

                // Only id 1 has a date slot. When dateShipped is null for id 1, the "%d" text
                // stays in the returned URL. For example, date "2016-03-14" turns
                // "...senddate1=%d" into "...senddate1=03%2F14%2F2016".
                if( carrierId == 1 && dateShipped != null ) { //USPS Service
                    String formattedDate = formatShipDate( dateShipped );
                    // Runs after the "@" replacement, so a tracking number that itself contained
                    // "%d" would also have that text replaced by the date.
                    trackingUrl = trackingUrl.replace( "%d", formattedDate );
                }

                return trackingUrl;
            }
        }
        // Reached only when the loop finds no id match; callers must check for null before using
        // the result as a URL.
        return null;
    }
}
