package com.alnolix.fr.jc3api.c3uk;

/**
 * Interface defining some constants
 * 
 * 
 */
public interface JC3ApiConstantsUK
{

	public enum C3CardTypesUK
	{
		/**
		 * UNDEFINED keeps an empty trigram; code reading getTrigram must allow for it.
		 */
		C3_CARDTYPE_UNDEFINED		("0", "", 	"UNDEFINED"),			/* 0 virtual= not received from terminal */			
		C3_CARDTYPE_EMV				("1", "EMV","EMV"), 				/* 1 bank card with EMV chip */
		C3_CARDTYPE_CCP				("2", "CCP","CCP CARD COMMERCE"), 	/* 2 bank card with CCP chip */
		C3_CARDTYPE_CLS				("3", "CLS","CLS"),					/* 3 closed loop */
		C3_CARDTYPE_EAG				("4", "EAG","EAGLE EYE"), 			/* 4 Eagle Eye */
		C3_CARDTYPE_DCI				("7", "DCI","DINERS INTERNATIONAL"),/* 7 Diner International */
		C3_CARDTYPE_AME				("8", "AME","AMEX"), 				/* 8 American Express */
		C3_CARDTYPE_EHL				("A", "EHL","EPAY HEALTH LOTTERY"), /* A open loop - health lottery */
		C3_CARDTYPE_OLA				("B", "OLA","ONLINE APPLICATION"),  /* B open loop - online application */
		C3_CARDTYPE_AGC				("C", "AGC","APACS GIFT CARD"),  	/* C open loop - APACS Gift Card */  
		;

		/**
		 * @param cardType C3-card-type
		 * @param trigram 3-character (alphabetic) abbreviation
		 * @param label label
		 */
		C3CardTypesUK(String cardType, String trigram, String label)
		{
			this.cardType_ = cardType;
			this.trigram_ = trigram;
			this.label_ = label;
		}

		/**
		 * Returns C3-card-type
		 * 
		 * @return C3-card-type
		 */
		public String getCardType()
		{
			return this.cardType_;
		}

		/**
		 * Returns trigram (abbreviation)
		 * 
		 * @return trigram (abbreviation)
		 */
		public String getTrigram()
		{
			return this.trigram_;
		}

		/**
		 * Returns label
		 * 
		 * @return label
		 */
		public String getLabel()
		{
			return this.label_;
		}

		/**
		 * Tries to find type enumeration associated with the passed c-card-type
		 * 
		 * @param c3CardType card-type to find in enumeration
		 * @return type if found, else null
		 */
		public static C3CardTypesUK findType (String c3CardType)
		{
			// Null input gives null rather than UNDEFINED; UNDEFINED is returned only for a value
			// starting with "0".
			if (c3CardType == null) return null;
			else
			{
				// The first entry whose code is a prefix wins, so entry order matters if a
				// multi-character code is ever added that shares a leading character.
				for (C3CardTypesUK cardType :C3CardTypesUK.values())
				{
					String cardTypeCode = cardType.getCardType();
					// Matching is by prefix: the stored code only has to start with the
					// one-character code, so "1" and "1xyz" both give EMV.
					if (	(c3CardType.length() >= cardTypeCode.length())
						&&  (cardTypeCode.equals (c3CardType.substring (0, cardTypeCode.length()))))
					{
						return cardType;
					}
				}
			}
			return null;
		}

		private String cardType_;
		private String trigram_;
		private String label_;
	}

	/**
	 * Enumerate-like class containing the card-types usable in C3-commands
	 * 
	 */
	public enum C3TenderTypesUK
	{
		C3_TENDERTYPE_UNDEFINED (C3CardTypesUK.C3_CARDTYPE_UNDEFINED), /* 0 virtual = not received from terminal */
		C3_TENDERTYPE_EMV		(C3CardTypesUK.C3_CARDTYPE_EMV), 	/* 1 bank card with EMV chip */
		C3_TENDERTYPE_CCP		(C3CardTypesUK.C3_CARDTYPE_CCP), 	/* 2 bank card with CCP chip */
		C3_TENDERTYPE_CLS		(C3CardTypesUK.C3_CARDTYPE_CLS),	/* 3 closed loop */
		C3_TENDERTYPE_EAG		(C3CardTypesUK.C3_CARDTYPE_EAG), 	/* 4 Eagle Eye */
		C3_TENDERTYPE_DCI		(C3CardTypesUK.C3_CARDTYPE_DCI), 	/* 7 Diner International */
		C3_TENDERTYPE_AME		(C3CardTypesUK.C3_CARDTYPE_AME), 	/* 8 American Express */
		C3_TENDERTYPE_EHL		(C3CardTypesUK.C3_CARDTYPE_EHL), 	/* A open loop - health lottery */
		C3_TENDERTYPE_OLA		(C3CardTypesUK.C3_CARDTYPE_OLA),  	/* B open loop - online application */
		C3_TENDERTYPE_AGC		(C3CardTypesUK.C3_CARDTYPE_AGC),  	/* C open loop - APACS Gift Card */  
		;

		/**
		 * @param cardType corresponding c-card-type
		 */
		C3TenderTypesUK(C3CardTypesUK cardType)
		{
			this.c3CardTypeUK_ = cardType;
		}

		/**
		 * Returns C3-tender-type
		 * 
		 * @return C3-tender-type
		 */
		public String getTenderType()
		{
			return this.c3CardTypeUK_.getCardType();
		}

		/**
		 * Returns label
		 * 
		 * @return label
		 */
		public String getLabel()
		{
			return this.c3CardTypeUK_.getLabel();
		}

		/**
		 * Try to find type enumeration associated with the passed c-card-type
		 * 
		 * @param c3CardType C-card-type to find in enumeration
		 * @return type if found, else null
		 */
		public static C3TenderTypesUK findType (String c3CardType)
		{
			C3CardTypesUK c3CardTypeUK = C3CardTypesUK.findType (c3CardType);

			// Each tender type wraps exactly one card type, so an unknown or null card type has no
			// tender type either.
			if (c3CardTypeUK == null) return null;
			else
			{
				for (C3TenderTypesUK tenderType :C3TenderTypesUK.values())
				{
					// Identity comparison is enough because enum constants are singletons.
					if (tenderType.c3CardTypeUK_ == c3CardTypeUK) return (tenderType);
				}
			}
			return null;
		}

		private C3CardTypesUK c3CardTypeUK_;
	}

};
