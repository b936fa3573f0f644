/*
 * Keeps the current holder for each configuration resource, together with the icon libraries, and
 * moves them between three forms: a PropertyBag for storage, getters that unwrap the decoded
 * object, and a sync request carrying one content hash per resource. A config is loaded from a
 * saved bag or starts empty, is patched by applyUpdate from a ResourceManifestResponse, and is
 * written back with toBag. createSyncRequest reports the hash of every held resource and icon
 * library. Every method except the constructors is synchronized on the instance, so reads, updates
 * and saves do not interleave.
 */
package com.welrira.model.storage;

import com.welrira.datamodel.maps.compact.BrushSet;
import com.welrira.datamodel.maps.compact.CategoryList;
import com.welrira.datamodel.maps.compact.ColorLevelList;
import com.welrira.datamodel.maps.compact.FsDictionary;
import com.welrira.datamodel.maps.compact.LimitList;
import com.welrira.search.results.ShortcutList;
import com.welrira.net.protocol.errors.ResourceManifestResponse;
import com.welrira.net.protocol.icons.IconNames;
import com.welrira.net.protocol.objects.CategoryFilterHolder;
import com.welrira.net.protocol.objects.BrushSetHolder;
import com.welrira.net.protocol.objects.CompactMapDictionary;
import com.welrira.net.protocol.objects.LimitListHolder;
import com.welrira.net.protocol.objects.ColorLevelListHolder;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.HtmlContent;
import com.welrira.net.protocol.objects.HtmlContentHolder;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.IconLibraryEntry;
import com.welrira.net.protocol.objects.IconLibraryRegistry;
import com.welrira.net.protocol.objects.OperatorList;
import com.welrira.net.protocol.objects.PaymentList;
import com.welrira.net.protocol.objects.PaymentsAndOperators;
import com.welrira.net.protocol.objects.PaymentsAndOperatorsObject;
import com.welrira.net.protocol.objects.PoiCategoryFilter;
import com.welrira.net.protocol.objects.PoiDescriptors;
import com.welrira.net.protocol.objects.PoiDescriptorsObject;
import com.welrira.net.protocol.objects.ShortcutListHolder;
import com.welrira.net.protocol.objects.ResourceDescriptor;
import com.welrira.net.protocol.objects.ResourceManifest;
import com.welrira.net.protocol.objects.ResourceVersion;
import com.welrira.net.protocol.objects.RouteSummaryHolder;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.RouteTypesHolder;
import com.welrira.net.protocol.objects.TwitterTrafficCities;
import com.welrira.net.protocol.objects.TwitterTrafficCitiesHolder;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.net.protocol.objects.WarningTypeListContainer;
import com.welrira.net.protocol.request.ResourceManifestRequest;

public final class SessionConfig implements PropertyBag.PropertyBagProvider {
   /**
    * One holder per resource. All holders are null after the no-argument constructor, the bag
    * constructor sets them through fromStorage, and applyUpdate replaces one only with a non-null
    * value.
    */
   private CategoryFilterHolder plcCategory;
   private CategoryFilterHolder lndCategory;
   private CompactMapDictionary dictionary;
   private RouteSummaryHolder roadCategory;
   private LimitListHolder speedLimit;
   private ColorLevelListHolder trafficLevel;
   private BrushSetHolder geometry;
   private ShortcutListHolder searchSort;
   private RouteTypesHolder routes;
   private WarningTypeListContainer warnings;
   private HtmlContentHolder roamingWizard;
   private PaymentsAndOperatorsObject parkPayment;
   private TwitterTrafficCitiesHolder twitterCities;
   private PoiDescriptorsObject poiDescriptors;
   /**
    * Icon libraries keyed by icon file name. The field is final, so loading and updates put
    * entries into it rather than replace it.
    */
   public final IconLibraryRegistry iconRegistry = new IconLibraryRegistry();

   public SessionConfig() {
   }

   /**
    * Reads each resource from a nested bag under a fixed key. toBag writes the same keys, so
    * renaming a key on only one side makes stored configs lose that resource.
    */
   public SessionConfig(PropertyBag bag) {
      this();
      this.plcCategory = CategoryFilterHolder.fromStorage(bag.getBag("plc.cat"));
      this.lndCategory = CategoryFilterHolder.fromStorage(bag.getBag("lnd.cat"));
      String[] iconNames = IconNames.iconFileNames;
      int count = iconNames.length;

      // Each icon library is read from the top-level bag under its own file name, one nested bag
      // per name in IconNames.iconFileNames.
      for(int index = 0; index < count; ++index) {
         String name = iconNames[index];
         this.iconRegistry.put(name, IconLibraryEntry.fromStorage(bag.getBag(name)));
      }

      this.dictionary = CompactMapDictionary.fromStorage(bag.getBag("dictionary"));
      this.roadCategory = RouteSummaryHolder.fromStorage(bag.getBag("road.cat"));
      this.speedLimit = LimitListHolder.fromStorage(bag.getBag("speed.lmt"));
      this.trafficLevel = ColorLevelListHolder.fromStorage(bag.getBag("traffic.lvl"));
      this.geometry = BrushSetHolder.fromStorage(bag.getBag("geometry.brs"));
      this.searchSort = ShortcutListHolder.fromStorage(bag.getBag("search.srt"));
      this.routes = RouteTypesHolder.fromStorage(bag.getBag("routes"));
      this.warnings = WarningTypeListContainer.fromStorage(bag.getBag("warnings"));
      this.roamingWizard = HtmlContentHolder.fromStorage(bag.getBag("roaming.wiz"));
      this.parkPayment = PaymentsAndOperatorsObject.fromStorage(bag.getBag("park.pay"));
      this.twitterCities = TwitterTrafficCitiesHolder.fromStorage(bag.getBag("twtr.cities"));
      // Unlike the other resources, this one is built with PoiDescriptorsObject.from rather than
      // fromStorage.
      this.poiDescriptors = PoiDescriptorsObject.from(bag.getBag("poi.descriptors"));
   }

   /**
    * Writes each held resource as a nested bag under the keys the bag constructor reads. putBag
    * removes the key for a null holder, so an absent resource leaves no entry, while a holder
    * whose toBag returns null throws NullPointerException.
    */
   public final synchronized PropertyBag toBag() {
      final PropertyBag bag = new PropertyBag();
      bag.putBag("plc.cat", this.plcCategory);
      bag.putBag("lnd.cat", this.lndCategory);
      // Icon entries go into the top-level bag under their own names, next to the named resources,
      // which matches the loop in the bag constructor; bag is final so the visitor can capture it.
      this.iconRegistry.forEachEntry(new IconLibraryRegistry.EntryVisitor() {
         public final void visit(String key, IconLibraryEntry value) {
            bag.putBag(key, value);
         }
      });
      bag.putBag("dictionary", this.dictionary);
      bag.putBag("road.cat", this.roadCategory);
      bag.putBag("speed.lmt", this.speedLimit);
      bag.putBag("traffic.lvl", this.trafficLevel);
      bag.putBag("geometry.brs", this.geometry);
      bag.putBag("search.srt", this.searchSort);
      bag.putBag("routes", this.routes);
      bag.putBag("warnings", this.warnings);
      bag.putBag("roaming.wiz", this.roamingWizard);
      bag.putBag("park.pay", this.parkPayment);
      bag.putBag("twtr.cities", this.twitterCities);
      bag.putBag("poi.descriptors", this.poiDescriptors);
      return bag;
   }

   /**
    * Returns the decoded filter, or PoiCategoryFilter.EMPTY when objectOf yields null, so callers
    * get EMPTY rather than null.
    */
   private synchronized PoiCategoryFilter resolveCategory(CategoryFilterHolder holder) {
      PoiCategoryFilter result = (PoiCategoryFilter)HashedObject.objectOf(holder);
      return result == null?PoiCategoryFilter.EMPTY:result;
   }

   public final synchronized PoiCategoryFilter getPlcCategory() {
      return this.resolveCategory(this.plcCategory);
   }

   /**
    * Each getter follows the same steps: unwrap the holder through HashedObject.objectOf, cast the
    * result to the decoded type, and substitute that type's EMPTY constant for null. The cast
    * throws ClassCastException if a holder decodes to another type.
    */
   public final synchronized FsDictionary getDictionary() {
      FsDictionary result = (FsDictionary)HashedObject.objectOf(this.dictionary);
      return result == null?FsDictionary.EMPTY:result;
   }

   public final synchronized CategoryList getRoadCategory() {
      CategoryList result = (CategoryList)HashedObject.objectOf(this.roadCategory);
      return result == null?CategoryList.EMPTY:result;
   }

   public final synchronized LimitList getSpeedLimit() {
      LimitList result = (LimitList)HashedObject.objectOf(this.speedLimit);
      return result == null?LimitList.EMPTY:result;
   }

   public final synchronized ColorLevelList getTrafficLevel() {
      ColorLevelList result = (ColorLevelList)HashedObject.objectOf(this.trafficLevel);
      return result == null?ColorLevelList.EMPTY:result;
   }

   public final synchronized BrushSet getGeometry() {
      BrushSet result = (BrushSet)HashedObject.objectOf(this.geometry);
      return result == null?BrushSet.EMPTY:result;
   }

   public final synchronized ShortcutList getSearchSort() {
      ShortcutList result = (ShortcutList)HashedObject.objectOf(this.searchSort);
      return result == null?ShortcutList.EMPTY:result;
   }

   public final synchronized RouteTypes getRouteTypes() {
      RouteTypes result = (RouteTypes)HashedObject.objectOf(this.routes);
      return result == null?RouteTypes.EMPTY:result;
   }

   public final synchronized WarningTypeList getWarnings() {
      WarningTypeList result = (WarningTypeList)HashedObject.objectOf(this.warnings);
      return result == null?WarningTypeList.EMPTY:result;
   }

   public final synchronized HtmlContent getRoamingWizard() {
      HtmlContent result = (HtmlContent)HashedObject.objectOf(this.roamingWizard);
      return result == null?HtmlContent.EMPTY:result;
   }

   /**
    * Both parking getters decode the same holder through objectOf on every call and return one
    * half of it. When nothing decodes, each returns the EMPTY list of its own half.
    */
   public final synchronized PaymentList getParkPayment() {
      PaymentsAndOperators result = (PaymentsAndOperators)HashedObject.objectOf(this.parkPayment);
      return result != null?result.payments:PaymentList.EMPTY;
   }

   public final synchronized OperatorList getParkPaymentInfo() {
      PaymentsAndOperators result = (PaymentsAndOperators)HashedObject.objectOf(this.parkPayment);
      return result != null?result.operators:OperatorList.EMPTY;
   }

   /**
    * Pairs the id the resolver gives for the icon file name with the hash of the stored library
    * entry and the requested density.
    */
   private synchronized ResourceVersion resolveIcon(SessionConfig.IconIdResolver resolver, Integer density, String name) {
      return new ResourceVersion(resolver.resolve(name), HashedObject.hashOf(this.iconRegistry.get(name)), density);
   }

   public final synchronized TwitterTrafficCities getTwitterCities() {
      TwitterTrafficCities result = (TwitterTrafficCities)HashedObject.objectOf(this.twitterCities);
      return result == null?TwitterTrafficCities.EMPTY:result;
   }

   public final synchronized PoiDescriptors getPoiDescriptors() {
      PoiDescriptors result = (PoiDescriptors)HashedObject.objectOf(this.poiDescriptors);
      return result == null?PoiDescriptors.EMPTY:result;
   }

   /**
    * Merges the response field by field: a null field keeps the current holder, so a partial
    * response updates only the resources it carries, and no resource field is set to null here.
    */
   public final synchronized void applyUpdate(ResourceManifestResponse response) {
      CategoryFilterHolder plcCat = response.getConfig("plc.cat");
      if(plcCat != null) {
         this.plcCategory = plcCat;
      }

      CategoryFilterHolder lndCat = response.getConfig("lnd.cat");
      if(lndCat != null) {
         this.lndCategory = lndCat;
      }

      // Icon entries are put one by one rather than replacing the registry, so libraries absent
      // from the response stay as they were.
      response.getIcons().forEachEntry(new IconLibraryRegistry.EntryVisitor() {
         public final void visit(String key, IconLibraryEntry value) {
            SessionConfig.this.iconRegistry.put(key, value);
         }
      });
      CompactMapDictionary dictionary = response.getDictionary();
      if(dictionary != null) {
         this.dictionary = dictionary;
      }

      RouteSummaryHolder roadCat = response.getRoadCategories();
      if(roadCat != null) {
         this.roadCategory = roadCat;
      }

      LimitListHolder speedLimit = response.getSpeedLimits();
      if(speedLimit != null) {
         this.speedLimit = speedLimit;
      }

      ColorLevelListHolder trafficLevel = response.getTrafficLevels();
      if(trafficLevel != null) {
         this.trafficLevel = trafficLevel;
      }

      BrushSetHolder geometry = response.getGeometry();
      if(geometry != null) {
         this.geometry = geometry;
      }

      ShortcutListHolder searchSort = response.getSearchSort();
      if(searchSort != null) {
         this.searchSort = searchSort;
      }

      RouteTypesHolder routes = response.getRoutes();
      if(routes != null) {
         this.routes = routes;
      }

      WarningTypeListContainer warnings = response.getWarnings();
      if(warnings != null) {
         this.warnings = warnings;
      }

      HtmlContentHolder roamingWizard = response.getRoamingWizard();
      if(roamingWizard != null) {
         this.roamingWizard = roamingWizard;
      }

      PaymentsAndOperatorsObject parkPayment = response.getParkingPay();
      if(parkPayment != null) {
         this.parkPayment = parkPayment;
      }

      TwitterTrafficCitiesHolder twitterCities = response.getTwitterCities();
      if(twitterCities != null) {
         this.twitterCities = twitterCities;
      }

      PoiDescriptorsObject poiDescriptors = response.getPoiDescriptors();
      if(poiDescriptors != null) {
         this.poiDescriptors = poiDescriptors;
      }

   }

   /**
    * Public entry point that builds the request under the instance lock; buildRequestNow is
    * synchronized too, which is harmless because Java monitors are reentrant.
    */
   public final synchronized ResourceManifestRequest createSyncRequest(SessionConfig.IconIdResolver resolver, Integer pib, ResourceDescriptor prop) {
      return this.buildRequestNow(resolver, pib, prop);
   }

   private synchronized ResourceManifestRequest buildRequestNow(SessionConfig.IconIdResolver resolver, Integer pib, ResourceDescriptor prop) {
      // Each resource enters the request as the content hash of the holder stored at this moment,
      // so calling applyUpdate first changes what is reported.
      ContentHash plcCategoryHash = HashedObject.hashOf(this.plcCategory);
      ContentHash lndCategoryHash = HashedObject.hashOf(this.lndCategory);
      // Thirteen icon libraries are listed by fixed names in a fixed order, and each becomes a
      // ResourceVersion carrying the resolver's id, the stored entry's hash and the density pib.
      ResourceManifest.ResourceManifestBuilder builder = new ResourceManifest.ResourceManifestBuilder();
      builder.resource1 = this.resolveIcon(resolver, pib, "icons.plc");
      builder.resource2 = this.resolveIcon(resolver, pib, "icons.pub");
      builder.resource3 = this.resolveIcon(resolver, pib, "icons.mrk");
      builder.resource4 = this.resolveIcon(resolver, pib, "icons.grp");
      builder.resource5 = this.resolveIcon(resolver, pib, "icons.lim");
      builder.resource6 = this.resolveIcon(resolver, pib, "icons.cpn");
      builder.resource7 = this.resolveIcon(resolver, pib, "icons.srv");
      builder.resource8 = this.resolveIcon(resolver, pib, "icons.dec");
      builder.resource9 = this.resolveIcon(resolver, pib, "icons.snd");
      builder.resource10 = this.resolveIcon(resolver, pib, "icons.pib");
      builder.resource11 = this.resolveIcon(resolver, pib, "icons.wrn");
      builder.resource12 = this.resolveIcon(resolver, pib, "icons.not");
      builder.resource13 = this.resolveIcon(resolver, pib, "icons.par");
      // The builder only collects the thirteen versions; they are passed in the same order to the
      // ResourceManifest constructor, whose last argument is fixed at zero.
      ResourceManifest icons = new ResourceManifest(builder.resource1, builder.resource2, builder.resource3, builder.resource4, builder.resource5, builder.resource6, builder.resource7, builder.resource8, builder.resource9, builder.resource10, builder.resource11, builder.resource12, builder.resource13, (byte)0);
      ContentHash dictionaryHash = HashedObject.hashOf(this.dictionary);
      ContentHash roadCategoryHash = HashedObject.hashOf(this.roadCategory);
      ContentHash speedLimitHash = HashedObject.hashOf(this.speedLimit);
      ContentHash trafficLevelHash = HashedObject.hashOf(this.trafficLevel);
      ContentHash geometryHash = HashedObject.hashOf(this.geometry);
      ContentHash searchSortHash = HashedObject.hashOf(this.searchSort);
      ContentHash routesHash = HashedObject.hashOf(this.routes);
      ContentHash warningsHash = HashedObject.hashOf(this.warnings);
      ContentHash roamingWizardHash = HashedObject.hashOf(this.roamingWizard);
      ContentHash parkPaymentHash = HashedObject.hashOf(this.parkPayment);
      ContentHash twitterCitiesHash = HashedObject.hashOf(this.twitterCities);
      ContentHash poiDescriptorsHash = HashedObject.hashOf(this.poiDescriptors);
      // The argument order must match the ResourceManifestRequest constructor: prop sits between
      // the search-sort hash and the routes hash, not at the end.
      return new ResourceManifestRequest(plcCategoryHash, lndCategoryHash, icons, dictionaryHash, roadCategoryHash, speedLimitHash, trafficLevelHash, geometryHash, searchSortHash, prop, routesHash, warningsHash, roamingWizardHash, parkPaymentHash, twitterCitiesHash, poiDescriptorsHash);
   }

   /**
    * Maps an icon file name to the numeric id that is sent with its version in a sync request.
    */
   public interface IconIdResolver {
      int resolve(String name);
   }
}
