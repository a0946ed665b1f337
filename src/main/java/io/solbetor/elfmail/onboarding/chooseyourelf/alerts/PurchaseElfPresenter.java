/*
 * Presenter for the elf purchase alert: it loads store details for six single-elf SKUs and a
 * bundle SKU, plus the purchases of the six single ones, and pushes text to a PurchaseElfView. The
 * shared SKU load feeds three paths: load errors go to showCannotPurchase, the chosen elf's price
 * with the bundle price goes to showIapPrice, and a savings amount goes to showSavingsText. The
 * elf number comes from the view and is combined with the latest loaded product, so a new choice
 * re-derives both price and savings. Nothing starts until bind is called, and the subscription it
 * returns holds every binding.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf.alerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.filters.FilterNotNull;
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.loaders.stateful.states.State;
import io.solbetor.common.rx.tuples.RxPair;
import io.solbetor.common.rx.tuples.RxTriplet;
import io.solbetor.common.rx.ui.RxUi;
import io.solbetor.elfmail.iap.BillingService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

class PurchaseElfPresenter {

    /**
     * Store SKUs, one per sellable elf plus one bundle; getPricePair, getPriceAmountTriplet and
     * getPurchasedElfNumbers map between these and the ELF_ numbers below.
     */
    private static final String SKU_UNLOCK_ELF_TWO = "io.solbetor.elfmail.unlockelftwo";
    private static final String SKU_UNLOCK_ELF_THREE = "io.solbetor.elfmail.unlockelfthree";
    private static final String SKU_UNLOCK_ELF_FOUR = "io.solbetor.elfmail.unlockelffour";
    private static final String SKU_UNLOCK_ELF_FIVE = "io.solbetor.elfmail.unlockelffive";
    private static final String SKU_UNLOCK_ELF_SIX = "io.solbetor.elfmail.unlockelfsix";
    private static final String SKU_UNLOCK_ELF_EIGHT = "io.solbetor.elfmail.unlockelfeight";
    private static final String SKU_UNLOCK_MULTIPLE = "io.solbetor.elfmail.unlockallelves";

    /**
     * Store amounts are in micro-units, so dividing by this gives the price, e.g. 990000 / 1000000
     * = 0.99.
     */
    private static final int MICRO_UNIT = 1000000;
    /**
     * Elf numbers accepted from the view; there is no 7, and any number outside 2, 3, 4, 5, 6 and
     * 8 makes the price helpers throw AssertionError.
     */
    private static final int ELF_TWO = 2;
    private static final int ELF_THREE = 3;
    private static final int ELF_FOUR = 4;
    private static final int ELF_FIVE = 5;
    private static final int ELF_SIX = 6;
    private static final int ELF_EIGHT = 8;
    /**
     * Count of single elves the savings text assumes are for sale; the purchased ones are
     * subtracted from it before it is multiplied by the chosen elf's price.
     */
    private static final int TOTAL_ELVES_FOR_SALE = 6;
    @NonNull
    private final BillingService mBillingService;

    PurchaseElfPresenter(@NonNull BillingService billingService) {
        mBillingService = Preconditions.checkNotNull(billingService, "billingService");
    }

    /**
     * Wires the view to the billing data and returns a CompositeSubscription holding all three
     * bindings, so unsubscribing it ends them together.
     */
    Subscription bind(@NonNull PurchaseElfView view) {
        Preconditions.checkNotNull(view, "view");
        final CompositeSubscription subscription = new CompositeSubscription();

        // share() lets the error path and both combineLatest paths use one SKU load instead of
        // each subscriber starting its own.
        final Observable<State> skuDetails = mBillingService.loadSkuPurchaseItems(
                SKU_UNLOCK_ELF_TWO,
                SKU_UNLOCK_ELF_THREE,
                SKU_UNLOCK_ELF_FOUR,
                SKU_UNLOCK_ELF_FIVE,
                SKU_UNLOCK_ELF_SIX,
                SKU_UNLOCK_ELF_EIGHT,
                SKU_UNLOCK_MULTIPLE).share();

        // Only FetchingError states reach the view here; the other states go on to the product
        // path below.
        subscription.add(RxUi.bind(
                skuDetails.ofType(FetchingError.class),
                view.showCannotPurchase()));

        // Only completed loads yield a product; the cast expects a completed load's content to be
        // an Inventory.Product, and null content is dropped by the filter.
        final Observable<Inventory.Product> products = skuDetails.ofType(FetchingComplete.class)
                .map(new Func1<FetchingComplete, Inventory.Product>() {
                    @Nullable
                    @Override
                    public Inventory.Product call(FetchingComplete fetchingComplete) {
                        return (Inventory.Product) fetchingComplete.getContent();
                    }
                }).filter(new FilterNotNull<Inventory.Product>());

        // The same observable is passed to both combineLatest calls below, so each of them
        // subscribes to it separately.
        final Observable<Integer> elfNumberObservable = view.elfNumberReceived();

        // Once both sources have emitted, this emits the chosen elf's display price and the
        // bundle's display price whenever either source changes; pairs come back null when either
        // SKU is absent and are filtered out.
        final Observable<RxPair<String, String>> productPricePair = Observable.combineLatest(
                products,
                elfNumberObservable,
                new Func2<Inventory.Product, Integer, RxPair<String, String>>() {
                    @Nullable
                    @Override
                    public RxPair<String, String> call(Inventory.Product product, Integer elfNumber) {
                        return getPricePair(product, elfNumber);
                    }
                }
        ).filter(new FilterNotNull<RxPair<String, String>>());

        // Same pairing as above, but with numeric prices and the bundle's currency code; it is
        // used only for the savings text.
        final Observable<RxTriplet<Float, Float, String>> priceTriplet = Observable.combineLatest(
                products,
                elfNumberObservable,
                new Func2<Inventory.Product, Integer, RxTriplet<Float, Float, String>>() {
                    @Nullable
                    @Override
                    public RxTriplet<Float, Float, String> call(Inventory.Product product,
                                                                Integer elfNumber) {
                        return getPriceAmountTriplet(product, elfNumber);
                    }
                }
        ).filter(new FilterNotNull<RxTriplet<Float, Float, String>>());

        subscription.add(RxUi.bind(
                productPricePair,
                view.showIapPrice()
        ));

        // Purchases of the six single-elf SKUs, mapped to elf numbers; the bundle SKU is not
        // queried, so owning it changes nothing here. This stream is not shared and only savings
        // subscribes to it.
        final Observable<List<Integer>> purchasedElves =
                mBillingService.loadPurchases(
                        SKU_UNLOCK_ELF_TWO,
                        SKU_UNLOCK_ELF_THREE,
                        SKU_UNLOCK_ELF_SIX,
                        SKU_UNLOCK_ELF_FOUR,
                        SKU_UNLOCK_ELF_FIVE,
                        SKU_UNLOCK_ELF_EIGHT)
                        .ofType(FetchingComplete.class)
                        .map(new Func1<FetchingComplete, Inventory.Product>() {
                            @Nullable
                            @Override
                            public Inventory.Product call(FetchingComplete fetchingComplete) {
                                return (Inventory.Product) fetchingComplete.getContent();
                            }
                        })
                        .filter(new FilterNotNull<Inventory.Product>())
                        .map(new Func1<Inventory.Product, List<Integer>>() {
                            @Override
                            public List<Integer> call(Inventory.Product product) {
                                return getPurchasedElfNumbers(product);
                            }
                        });

        // Savings is the cost of buying the remaining single elves at the chosen elf's price,
        // minus the bundle price.
        final Observable<String> savings = Observable.combineLatest(
                priceTriplet,
                purchasedElves,
                new Func2<RxTriplet<Float, Float, String>, List<Integer>, String>() {
                    @Override
                    public String call(RxTriplet<Float, Float, String> prices, List<Integer> purchasedElves) {
                        // E.g. elf price 0.99, bundle 3.99, one elf owned: (6 - 1) * 0.99 - 3.99 =
                        // 0.96; the result goes negative when few enough elves remain.
                        float savings = (TOTAL_ELVES_FOR_SALE - purchasedElves.size()) * prices.first - prices.second;
                        // Currency.getInstance takes an ISO 4217 code and throws
                        // IllegalArgumentException for a code it does not know.
                        Currency currency = Currency.getInstance(prices.third);
                        // The default locale decides symbol placement and separators; only the
                        // currency is overridden, and fraction digits are capped at two.
                        NumberFormat format = NumberFormat.getCurrencyInstance();
                        format.setMaximumFractionDigits(2);
                        format.setCurrency(currency);
                        return format.format(savings);
                    }
                });

        subscription.add(RxUi.bind(savings, view.showSavingsText()));
        return subscription;
    }

    /**
     * Returns the display price strings for the chosen elf and the bundle, or null when either SKU
     * is missing from the product; an elf number with no case throws AssertionError before the
     * bundle is looked at.
     */
    @Nullable
    private static RxPair<String, String> getPricePair(@NonNull Inventory.Product product,
                                             int elfNumber) {
        Preconditions.checkNotNull(product, "product");

        String elfPrice = null;
        switch (elfNumber) {
            case ELF_TWO:
                if (product.getSku(SKU_UNLOCK_ELF_TWO) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_TWO).price;
                }
                break;
            case ELF_THREE:
                if (product.getSku(SKU_UNLOCK_ELF_THREE) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_THREE).price;
                }
                break;
            case ELF_FOUR:
                if (product.getSku(SKU_UNLOCK_ELF_FOUR) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_FOUR).price;
                }
                break;
            case ELF_FIVE:
                if (product.getSku(SKU_UNLOCK_ELF_FIVE) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_FIVE).price;
                }
                break;
            case ELF_SIX:
                if (product.getSku(SKU_UNLOCK_ELF_SIX) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_SIX).price;
                }
                break;
            case ELF_EIGHT:
                if (product.getSku(SKU_UNLOCK_ELF_EIGHT) != null) {
                    elfPrice = product.getSku(SKU_UNLOCK_ELF_EIGHT).price;
                }
                break;
            default:
                throw new AssertionError("Invalid Argument. Elf number should be " +
                        ELF_TWO + "," + ELF_THREE + "," + ELF_FOUR + "," +
                        ELF_FIVE + "," + ELF_SIX + " or " + ELF_EIGHT);
        }

        String bundlePrice = null;
        // A pair is returned only when both prices exist; otherwise the method returns null, which
        // the caller filters out.
        if (product.getSku(SKU_UNLOCK_MULTIPLE) != null && elfPrice != null) {
            bundlePrice = product.getSku(SKU_UNLOCK_MULTIPLE).price;
            return new RxPair<>(elfPrice, bundlePrice);
        }

        return null;
    }

    /**
     * Maps each purchase whose SKU is one of the six single-elf SKUs to its elf number, adding one
     * entry per matching purchase and skipping any other SKU; with no purchases the list is empty,
     * so savings counts all six elves.
     */
    @NonNull
    private static List<Integer> getPurchasedElfNumbers(Inventory.Product product) {
        final List<Integer> elves = new ArrayList<>();

        for (Purchase purchase : product.getPurchases()) {
            // A switch on a String compares with equals, so SKUs match by value.
            switch (purchase.sku) {
                case SKU_UNLOCK_ELF_TWO:
                    elves.add(ELF_TWO);
                    break;
                case SKU_UNLOCK_ELF_THREE:
                    elves.add(ELF_THREE);
                    break;
                case SKU_UNLOCK_ELF_FOUR:
                    elves.add(ELF_FOUR);
                    break;
                case SKU_UNLOCK_ELF_FIVE:
                    elves.add(ELF_FIVE);
                    break;
                case SKU_UNLOCK_ELF_SIX:
                    elves.add(ELF_SIX);
                    break;
                case SKU_UNLOCK_ELF_EIGHT:
                    elves.add(ELF_EIGHT);
                    break;
            }
        }
        return elves;
    }

    /**
     * Numeric counterpart of getPricePair: converts the chosen elf's and the bundle's micro-unit
     * amounts to floats and adds the bundle's currency code; it returns null when either SKU is
     * missing and throws AssertionError for an elf number with no case.
     */
    @Nullable
    private static RxTriplet<Float, Float, String> getPriceAmountTriplet(@NonNull Inventory.Product product,
                                                int elfNumber) {
        Preconditions.checkNotNull(product, "product");

        Float elfPrice = null;
        switch (elfNumber) {
            case ELF_TWO:
                if (product.getSku(SKU_UNLOCK_ELF_TWO) != null) {
                    // Casting before dividing keeps the fraction, so 990000 becomes 0.99 rather
                    // than an integer 0.
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_TWO).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            case ELF_THREE:
                if (product.getSku(SKU_UNLOCK_ELF_THREE) != null) {
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_THREE).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            case ELF_FOUR:
                if (product.getSku(SKU_UNLOCK_ELF_FOUR) != null) {
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_FOUR).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            case ELF_FIVE:
                if (product.getSku(SKU_UNLOCK_ELF_FIVE) != null) {
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_FIVE).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            case ELF_SIX:
                if (product.getSku(SKU_UNLOCK_ELF_SIX) != null) {
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_SIX).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            case ELF_EIGHT:
                if (product.getSku(SKU_UNLOCK_ELF_EIGHT) != null) {
                    elfPrice = (float) product.getSku(SKU_UNLOCK_ELF_EIGHT).detailedPrice.amount / MICRO_UNIT;
                }
                break;
            default:
                throw new AssertionError("Invalid Argument. Elf number should be " +
                        ELF_TWO + "," + ELF_THREE + "," + ELF_FOUR + "," +
                        ELF_FIVE + "," + ELF_SIX + " or " + ELF_EIGHT);
        }

        Float bundlePrice;
        String currency;
        if (product.getSku(SKU_UNLOCK_MULTIPLE) != null && elfPrice != null) {
            bundlePrice = (float) product.getSku(SKU_UNLOCK_MULTIPLE).detailedPrice.amount / MICRO_UNIT;
            // Only the bundle's currency is read; the elf's own currency is not looked at, yet the
            // savings math subtracts the two prices directly.
            currency = product.getSku(SKU_UNLOCK_MULTIPLE).detailedPrice.currency;
            return new RxTriplet<>(elfPrice, bundlePrice, currency);
        }

        return null;
    }
}
