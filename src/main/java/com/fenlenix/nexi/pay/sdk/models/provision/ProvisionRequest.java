/*
 * Immutable description of a request to add a card to one wallet. It holds the card id, target
 * wallet provider, token service provider, last four digits, display name, card type and an extra
 * Bundle. A request can only be made through newBuilder(...).build(), which checks the fields and
 * copies them into a new instance, and the request has no setters. The Builder can be reused, so
 * each build call sees the builder's current values.
 */
package com.fenlenix.nexi.pay.sdk.models.provision;

import android.os.Bundle;

import com.fenlenix.androidwallets.models.common.CardType;
import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class ProvisionRequest {

	private String cardId;
	private WalletProviderId walletProviderId;
	private TSP tokenServiceProvider;
	private String last4;
	private String displayName;
	/**
	 * Never null in a built request, since build rejects a null extra.
	 */
	private Bundle extra;
	private CardType cardType;

	private ProvisionRequest(String cardId, WalletProviderId walletProviderId) {
		this.cardId = cardId;
		this.walletProviderId = walletProviderId;
	}

	public String getCardId() {
		return cardId;
	}

	public WalletProviderId getWalletProviderId() {
		return walletProviderId;
	}

	public TSP getTokenServiceProvider() {
		return tokenServiceProvider;
	}

    public String getLast4() {
        return last4;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Bundle getExtra() {
        return extra;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * cardType is not part of this text.
     */
    @Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("ProvisionRequest{");
		sb.append("cardId='").append(cardId).append('\'');
		sb.append(", supportedWallet=").append(walletProviderId);
		sb.append(", tokenServiceProvider=").append(tokenServiceProvider);
		sb.append(", last4='").append(last4).append('\'');
		sb.append(", displayName='").append(displayName).append('\'');
		sb.append(", extra=").append(extra);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Neither argument is checked here; invalid values only fail at build() with
	 * IllegalArgumentException.
	 */
	public static Builder newBuilder(String cardId, WalletProviderId supportedWallet) {
		return new Builder(cardId, supportedWallet);
	}

	public static class Builder {
		private String cardId;
		private WalletProviderId walletProviderId;
		private TSP tokenServiceProvider;
		private String last4;
		private String displayName;
		private Bundle extra;
		private CardType cardType;

		private Builder(String cardId, WalletProviderId walletProviderId) {
			this.cardId = cardId;
			this.walletProviderId = walletProviderId;
			// extra defaults to an empty Bundle, so it passes checkParams unless setExtra(null) is
			// called.
			this.extra = new Bundle();
		}

		public Builder setTokenServiceProvider(TSP tokenServiceProvider) {
			this.tokenServiceProvider = tokenServiceProvider;
			return this;
		}

		public Builder setLast4(String last4) {
			this.last4 = last4;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		/**
		 * The Bundle is stored by reference and handed to the built request as is, so later
		 * changes to it are visible through getExtra.
		 */
		public Builder setExtra(Bundle extra) {
			this.extra = extra;
			return this;
		}

		public Builder setCardType(CardType cardType) {
			this.cardType = cardType;
			return this;
		}

		/**
		 * Validation runs before construction, so an invalid builder produces no request, and the
		 * same builder can build again once the field is corrected.
		 */
		public ProvisionRequest build() {
			checkParams();

			ProvisionRequest request = new ProvisionRequest(cardId, walletProviderId);
			request.tokenServiceProvider = this.tokenServiceProvider;
			request.last4 = this.last4;
			request.extra = this.extra;
			request.displayName = this.displayName;
			request.cardType = this.cardType;

			return request;
		}

		/**
		 * Checks run in this order and only the first failure is thrown, so a builder missing both
		 * cardType and last4 reports only the cardType message. WalletProviderId.ALL is rejected,
		 * which means a request must name one specific provider. last4 is only checked for null or
		 * empty, so "12" passes. displayName is the only field that is never checked.
		 */
		private void checkParams() throws IllegalArgumentException {
			if (cardId == null || cardId.isEmpty()) {
				throw new IllegalArgumentException("cardId is null or empty");
			}
			if (walletProviderId == null || walletProviderId == WalletProviderId.ALL) {
				throw new IllegalArgumentException("supportedWallet is null or ALL");
			}
			if (tokenServiceProvider == null) {
                throw new IllegalArgumentException("tokenServiceProvider is null");
            }
			if (cardType == null) {
				throw new IllegalArgumentException("cardType is null");
			}
			if (last4 == null || last4.isEmpty()) {
				throw new IllegalArgumentException("last4 is null or empty");
			}
			if (extra == null) {
				throw new IllegalArgumentException("extra should be not null");
			}
		}
	}
}
