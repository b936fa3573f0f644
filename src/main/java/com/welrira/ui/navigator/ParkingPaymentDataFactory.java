/*
 * Builds the parking payment dialog data for the current map segment. Each payment id of the
 * segment is matched to a payment action in remote storage, and that action's operator id is then
 * matched to an operator. Only ids that resolve to both yield an option, and options keep the
 * order of the ids. For example, ids [3, 7], where action 3 names operator 2 and operator 2 exists
 * but no action has id 7, yield one option.
 */
package com.welrira.ui.navigator;

import com.welrira.datamodel.maps.compact.ParkingPayments;
import com.welrira.net.protocol.objects.Operator;
import com.welrira.net.protocol.objects.OperatorList;
import com.welrira.net.protocol.objects.PaymentAction;
import com.welrira.net.protocol.objects.PaymentList;
import com.welrira.services.core.CompactMapService;
import com.welrira.services.core.CoreService;
import com.welrira.ui.activity.dialogs.ParkingPaymentData;
import com.welrira.ui.activity.dialogs.ParkingPaymentOption;
import com.welrira.utils.FixedArrayCollection;

import java.util.ArrayList;
import java.util.List;

public final class ParkingPaymentDataFactory {
	public static ParkingPaymentData create(CoreService svc) {
		final CompactMapService mapService = svc.navigationService.getRemoteData();
		final ParkingPayments parkingPayments = svc.mapController.getParkingPayments();

		final List<ParkingPaymentOption> acceptedPaymentsList = new ArrayList<ParkingPaymentOption>();
		final PaymentList paymentMethods = mapService.storage.getParkPayment();
		final OperatorList operators = mapService.storage.getParkPaymentInfo();
		
		// With null or empty ids the list stays empty, yet the result still carries the original
		// parkingPayments object.
		if (parkingPayments != null && parkingPayments.ids != null && parkingPayments.ids.length > 0) {
			int paymentsCount = parkingPayments.ids != null ? parkingPayments.ids.length : 0;
			
			for (int i = 0; i < paymentsCount; i++) {
				// Held in a final local so the anonymous matcher can read it; the operator id
				// below is held the same way.
				final short paymentId = parkingPayments.ids[i];
				final PaymentAction p = paymentMethods.find(new FixedArrayCollection.Matcher() {
					
					@Override
					public final boolean test(Object item) {
						PaymentAction p = (PaymentAction) item;
						return p.shortId == paymentId;
					}
					
				});
				
				// An id with no matching action, or an action whose operator is missing, is
				// skipped without error; duplicate ids add duplicate options.
				if (p != null) {
					final short operatorId = p.opId;
					Operator o = operators.find(new FixedArrayCollection.Matcher() {
						
						@Override
						public final boolean test(Object item) {
							Operator o = (Operator) item;
							return o.opId == operatorId;
						}
						
					});

					if (o != null) {
						acceptedPaymentsList.add(new ParkingPaymentOption(o, p));
					}
				}
			}
		}
		
		return new ParkingPaymentData(acceptedPaymentsList, parkingPayments);
	}
}
