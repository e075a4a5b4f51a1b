/*
 * Repairs the country table "pays" in an Android SQLite database in one pass. It adds a code_iso2
 * column and copies into it whatever two-letter values currently sit in code_iso3. It then
 * rewrites code_iso3 row by row with the matching three-letter ISO 3166-1 code, finding each row
 * by its copied two-letter value. Everything goes through the single static migrate method, which
 * keeps no state of its own and works only on the SQLiteDatabase handed to it. The copy must
 * finish before any rewrite, because every rewrite selects rows by code_iso2 rather than by the
 * column it changes.
 */
package fr.zalritia.core.database.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no fields and is never instantiated by its own code; callers reach the migration through
 * the static method, so the class only groups the statements under one name.
 */
public class DBPaysIsoMigrations {

    //Dans la table "pays" le champ "code_iso3" où les codes iso3 ont été renseignés en iso2.
    //On conserve ces codes dans "code_iso2" puis on remet les vrais codes iso3.

    public static void migrate(SQLiteDatabase db){

        // Adds the column that will keep the two-letter codes. The column must not yet exist, so
        // the method can run only once against a given table: a second call fails here with a
        // duplicate-column error before any data is touched. That failure also keeps the copy
        // below from overwriting the saved codes with already-converted three-letter ones. The
        // column has no default and no constraint, so existing rows hold NULL until the next
        // statement fills them, and rows inserted later without a value stay NULL.
        db.execSQL("ALTER TABLE pays ADD code_iso2 TEXT");
        // Copies every row's current code_iso3 into code_iso2 in a single statement with no WHERE
        // clause, so all rows are covered, including ones whose value is not listed below. This
        // must come before the rewrites. They match on code_iso2, and nothing after this line
        // changes code_iso2, so each row keeps its lookup key while code_iso3 is overwritten. A
        // row holding NULL copies NULL and is matched by no later statement, since a comparison
        // with NULL is never true in SQL.
        db.execSQL("UPDATE pays SET code_iso2 = code_iso3");

        // Each statement below rewrites code_iso3 for the rows whose saved two-letter code equals
        // one literal. For example, a row that held 'AF' in code_iso3 now has code_iso2 = 'AF', so
        // it matches this WHERE and ends with code_iso3 = 'AFG' while code_iso2 stays 'AF'. Every
        // matching row is updated, so duplicated codes are all converted. A code found in none of
        // the statements leaves that row's code_iso3 at its old two-letter value. Each statement
        // scans the whole table, as code_iso2 is new and has no index here.
        db.execSQL("UPDATE pays SET code_iso3 = 'AFG' WHERE code_iso2 = 'AF'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ZAF' WHERE code_iso2 = 'ZA'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ALB' WHERE code_iso2 = 'AL'");
        db.execSQL("UPDATE pays SET code_iso3 = 'DZA' WHERE code_iso2 = 'DZ'");
        db.execSQL("UPDATE pays SET code_iso3 = 'DEU' WHERE code_iso2 = 'DE'");
        // The three-letter code is not always the two-letter code plus a letter. Here 'AD' becomes
        // 'AND', keeping A but moving D to the end, so each pair has to be spelled out rather than
        // built by appending.
        db.execSQL("UPDATE pays SET code_iso3 = 'AND' WHERE code_iso2 = 'AD'");
        db.execSQL("UPDATE pays SET code_iso3 = 'AGO' WHERE code_iso2 = 'AO'");
        db.execSQL("UPDATE pays SET code_iso3 = 'AIA' WHERE code_iso2 = 'AI'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ATA' WHERE code_iso2 = 'AQ'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ATG' WHERE code_iso2 = 'AG'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ANT' WHERE code_iso2 = 'AN'");
        db.execSQL("UPDATE pays SET code_iso3 = 'SAU' WHERE code_iso2 = 'SA'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ARG' WHERE code_iso2 = 'AR'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ARM' WHERE code_iso2 = 'AM'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ABW' WHERE code_iso2 = 'AW'");
        db.execSQL("UPDATE pays SET code_iso3 = 'AUS' WHERE code_iso2 = 'AU'");
        db.execSQL("UPDATE pays SET code_iso3 = 'AUT' WHERE code_iso2 = 'AT'");
        db.execSQL("UPDATE pays SET code_iso3 = 'AZE' WHERE code_iso2 = 'AZ'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BHS' WHERE code_iso2 = 'BS'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BHR' WHERE code_iso2 = 'BH'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BGD' WHERE code_iso2 = 'BD'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BRB' WHERE code_iso2 = 'BB'");
        // 'BY' maps to 'BLR' and shares only its first letter, so a prefix match on the old value
        // would not find the right code.
        db.execSQL("UPDATE pays SET code_iso3 = 'BLR' WHERE code_iso2 = 'BY'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BEL' WHERE code_iso2 = 'BE'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BLZ' WHERE code_iso2 = 'BZ'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BEN' WHERE code_iso2 = 'BJ'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BMU' WHERE code_iso2 = 'BM'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BTN' WHERE code_iso2 = 'BT'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BOL' WHERE code_iso2 = 'BO'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BIH' WHERE code_iso2 = 'BA'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BWA' WHERE code_iso2 = 'BW'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BVT' WHERE code_iso2 = 'BV'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BRA' WHERE code_iso2 = 'BR'"); //Brésil
        db.execSQL("UPDATE pays SET code_iso3 = 'BRN' WHERE code_iso2 = 'BN'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BGR' WHERE code_iso2 = 'BG'"); //Bulgarie
        db.execSQL("UPDATE pays SET code_iso3 = 'BFA' WHERE code_iso2 = 'BF'");
        db.execSQL("UPDATE pays SET code_iso3 = 'BDI' WHERE code_iso2 = 'BI'");
        // Here the two codes share no leading letter ('KY' to 'CYM'). Rows are still found solely
        // through code_iso2, so the order of the statements in this list has no effect on the
        // result.
        db.execSQL("UPDATE pays SET code_iso3 = 'CYM' WHERE code_iso2 = 'KY'"); //Iles Caïmans
        db.execSQL("UPDATE pays SET code_iso3 = 'KHM' WHERE code_iso2 = 'KH'"); //Cambodge
        db.execSQL("UPDATE pays SET code_iso3 = 'CMR' WHERE code_iso2 = 'CM'");
        db.execSQL("UPDATE pays SET code_iso3 = 'CAN' WHERE code_iso2 = 'CA'");
        db.execSQL("UPDATE pays SET code_iso3 = 'CPV' WHERE code_iso2 = 'CV'");
        db.execSQL("UPDATE pays SET code_iso3 = 'CAF' WHERE code_iso2 = 'CF'"); //République Centrafricaine
        db.execSQL("UPDATE pays SET code_iso3 = 'CHL' WHERE code_iso2 = 'CL'");
        db.execSQL("UPDATE pays SET code_iso3 = 'CHN' WHERE code_iso2 = 'CN'"); //Chine
        db.execSQL("UPDATE pays SET code_iso3 = 'CXR' WHERE code_iso2 = 'CX'");
        db.execSQL("UPDATE pays SET code_iso3 = 'CYP' WHERE code_iso2 = 'CY'"); //Chypre
        db.execSQL("UPDATE pays SET code_iso3 = 'CCK' WHERE code_iso2 = 'CC'"); //Iles Cocos
        db.execSQL("UPDATE pays SET code_iso3 = 'COL' WHERE code_iso2 = 'CO'"); //Colombie
        // 'KM' maps to 'COM', while 'CM' above maps to 'CMR'; keys are compared exactly, so
        // similar-looking codes never collide.
        db.execSQL("UPDATE pays SET code_iso3 = 'COM' WHERE code_iso2 = 'KM'"); //Comores
        db.execSQL("UPDATE pays SET code_iso3 = 'COG' WHERE code_iso2 = 'CG'"); //République du congo
        db.execSQL("UPDATE pays SET code_iso3 = 'COD' WHERE code_iso2 = 'CD'"); //Rép. Dém. du congo
        db.execSQL("UPDATE pays SET code_iso3 = 'COK' WHERE code_iso2 = 'CK'"); //Iles Cook
        db.execSQL("UPDATE pays SET code_iso3 = 'KOR' WHERE code_iso2 = 'KR'"); //Corée du Sud
        db.execSQL("UPDATE pays SET code_iso3 = 'PRK' WHERE code_iso2 = 'KP'"); //Corée du Nord
        db.execSQL("UPDATE pays SET code_iso3 = 'CRI' WHERE code_iso2 = 'CR'"); //Costa Rica
        db.execSQL("UPDATE pays SET code_iso3 = 'CIV' WHERE code_iso2 = 'CI'"); //Côte d'Ivoire
        db.execSQL("UPDATE pays SET code_iso3 = 'HRV' WHERE code_iso2 = 'HR'"); //Croatie
        db.execSQL("UPDATE pays SET code_iso3 = 'CUB' WHERE code_iso2 = 'CU'");
        db.execSQL("UPDATE pays SET code_iso3 = 'DNK' WHERE code_iso2 = 'DK'"); //Danemark
        db.execSQL("UPDATE pays SET code_iso3 = 'DJI' WHERE code_iso2 = 'DJ'"); //Djibouti
        db.execSQL("UPDATE pays SET code_iso3 = 'DOM' WHERE code_iso2 = 'DO'"); //République Dominicaine
        db.execSQL("UPDATE pays SET code_iso3 = 'DMA' WHERE code_iso2 = 'DM'"); //Dominique
        db.execSQL("UPDATE pays SET code_iso3 = 'EGY' WHERE code_iso2 = 'EG'");
        db.execSQL("UPDATE pays SET code_iso3 = 'SLV' WHERE code_iso2 = 'SV'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ARE' WHERE code_iso2 = 'AE'"); //Emirats arabes unis
        db.execSQL("UPDATE pays SET code_iso3 = 'ECU' WHERE code_iso2 = 'EC'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ERI' WHERE code_iso2 = 'ER'"); //Erythrée
        db.execSQL("UPDATE pays SET code_iso3 = 'ESP' WHERE code_iso2 = 'ES'"); //Espagne
        db.execSQL("UPDATE pays SET code_iso3 = 'EST' WHERE code_iso2 = 'EE'"); //Estonie
        db.execSQL("UPDATE pays SET code_iso3 = 'USA' WHERE code_iso2 = 'US'");
        db.execSQL("UPDATE pays SET code_iso3 = 'ETH' WHERE code_iso2 = 'ET'"); //Ethiopie
        db.execSQL("UPDATE pays SET code_iso3 = 'FLK' WHERE code_iso2 = 'FK'"); //Iles Falkland
        db.execSQL("UPDATE pays SET code_iso3 = 'FRO' WHERE code_iso2 = 'FO'"); //Iles Féroé
        db.execSQL("UPDATE pays SET code_iso3 = 'FJI' WHERE code_iso2 = 'FJ'"); //Fiji
        db.execSQL("UPDATE pays SET code_iso3 = 'FIN' WHERE code_iso2 = 'FI'"); //Finlande
        // The comparison uses code_iso2's default binary collation, since the column was added
        // without a COLLATE clause, so it is sensitive to case and spaces. A row saved as 'fr' or
        // 'FR ' would match nothing and keep its old value, while 'FR' becomes 'FRA'.
        db.execSQL("UPDATE pays SET code_iso3 = 'FRA' WHERE code_iso2 = 'FR'");
        db.execSQL("UPDATE pays SET code_iso3 = 'GAB' WHERE code_iso2 = 'GA'"); //Gabon
        db.execSQL("UPDATE pays SET code_iso3 = 'GMB' WHERE code_iso2 = 'GM'"); //Gambie
        db.execSQL("UPDATE pays SET code_iso3 = 'GEO' WHERE code_iso2 = 'GE'"); //Georgie
        db.execSQL("UPDATE pays SET code_iso3 = 'SGS' WHERE code_iso2 = 'GS'"); //Iles Géorgie du sud et Sandwich du sud
        db.execSQL("UPDATE pays SET code_iso3 = 'GHA' WHERE code_iso2 = 'GH'"); //Ghana
        db.execSQL("UPDATE pays SET code_iso3 = 'GIB' WHERE code_iso2 = 'GI'"); //Gibraltar
        db.execSQL("UPDATE pays SET code_iso3 = 'GRC' WHERE code_iso2 = 'GR'"); //Grèce
        db.execSQL("UPDATE pays SET code_iso3 = 'GRD' WHERE code_iso2 = 'GD'"); //Grenade
        db.execSQL("UPDATE pays SET code_iso3 = 'GRL' WHERE code_iso2 = 'GL'"); //Groenland
        db.execSQL("UPDATE pays SET code_iso3 = 'GLP' WHERE code_iso2 = 'GP'"); //Guadeloupe
        db.execSQL("UPDATE pays SET code_iso3 = 'GUM' WHERE code_iso2 = 'GU'"); //Iles Guam
        db.execSQL("UPDATE pays SET code_iso3 = 'GTM' WHERE code_iso2 = 'GT'"); //Guatemala
        db.execSQL("UPDATE pays SET code_iso3 = 'GIN' WHERE code_iso2 = 'GN'"); //Guinée
        db.execSQL("UPDATE pays SET code_iso3 = 'GNQ' WHERE code_iso2 = 'GQ'"); //Guinée Equatoriale
        // 'GW' maps to 'GNB', while 'GN' just above maps to 'GIN'; the two rows are told apart
        // only by their distinct two-letter keys.
        db.execSQL("UPDATE pays SET code_iso3 = 'GNB' WHERE code_iso2 = 'GW'"); //Guinée-Bissau
        db.execSQL("UPDATE pays SET code_iso3 = 'GUY' WHERE code_iso2 = 'GY'"); //Guyane
        db.execSQL("UPDATE pays SET code_iso3 = 'GUF' WHERE code_iso2 = 'GF'"); //Guyane française
        db.execSQL("UPDATE pays SET code_iso3 = 'HTI' WHERE code_iso2 = 'HT'"); //Haïti
        db.execSQL("UPDATE pays SET code_iso3 = 'HMD' WHERE code_iso2 = 'HM'"); //Iles Heard et Mc Donald
        db.execSQL("UPDATE pays SET code_iso3 = 'HND' WHERE code_iso2 = 'HN'"); //Honduras
        db.execSQL("UPDATE pays SET code_iso3 = 'HKG' WHERE code_iso2 = 'HK'"); //Hong Kong
        db.execSQL("UPDATE pays SET code_iso3 = 'HUN' WHERE code_iso2 = 'HU'"); //Hongrie
        // Several statements cover territories rather than states. They run the same way, and an
        // UPDATE that matches no row leaves the table unchanged.
        db.execSQL("UPDATE pays SET code_iso3 = 'UMI' WHERE code_iso2 = 'UM'"); //Iles mineures éloignées des Etats-Unis
        db.execSQL("UPDATE pays SET code_iso3 = 'VGB' WHERE code_iso2 = 'VG'"); //Iles vierges britanniques
        db.execSQL("UPDATE pays SET code_iso3 = 'VIR' WHERE code_iso2 = 'VI'"); //Iles vierges des Etats-Unis
        db.execSQL("UPDATE pays SET code_iso3 = 'IND' WHERE code_iso2 = 'IN'"); //Inde
        db.execSQL("UPDATE pays SET code_iso3 = 'IDN' WHERE code_iso2 = 'ID'"); //Indonésie
        db.execSQL("UPDATE pays SET code_iso3 = 'IRN' WHERE code_iso2 = 'IR'"); //Iran
        db.execSQL("UPDATE pays SET code_iso3 = 'IRQ' WHERE code_iso2 = 'IQ'"); //Irak
        db.execSQL("UPDATE pays SET code_iso3 = 'IRL' WHERE code_iso2 = 'IE'"); //Irlande
        db.execSQL("UPDATE pays SET code_iso3 = 'ISL' WHERE code_iso2 = 'IS'"); //Islande
        db.execSQL("UPDATE pays SET code_iso3 = 'ISR' WHERE code_iso2 = 'IL'"); //Israel
        db.execSQL("UPDATE pays SET code_iso3 = 'ITA' WHERE code_iso2 = 'IT'"); //Italie
        db.execSQL("UPDATE pays SET code_iso3 = 'JAM' WHERE code_iso2 = 'JM'"); //Jamaique
        db.execSQL("UPDATE pays SET code_iso3 = 'JPN' WHERE code_iso2 = 'JP'"); //Japon
        db.execSQL("UPDATE pays SET code_iso3 = 'JOR' WHERE code_iso2 = 'JO'"); //Jordanie
        db.execSQL("UPDATE pays SET code_iso3 = 'KAZ' WHERE code_iso2 = 'KZ'"); //Kazakhstan
        db.execSQL("UPDATE pays SET code_iso3 = 'KEN' WHERE code_iso2 = 'KE'"); //Kenya
        db.execSQL("UPDATE pays SET code_iso3 = 'KGZ' WHERE code_iso2 = 'KG'"); //Kirghizistan
        db.execSQL("UPDATE pays SET code_iso3 = 'KIR' WHERE code_iso2 = 'KI'"); //Kiribati
        db.execSQL("UPDATE pays SET code_iso3 = 'KWT' WHERE code_iso2 = 'KW'"); //Koweit
        db.execSQL("UPDATE pays SET code_iso3 = 'LAO' WHERE code_iso2 = 'LA'");
        db.execSQL("UPDATE pays SET code_iso3 = 'LSO' WHERE code_iso2 = 'LS'");
        db.execSQL("UPDATE pays SET code_iso3 = 'LVA' WHERE code_iso2 = 'LV'"); //Lettonie
        db.execSQL("UPDATE pays SET code_iso3 = 'LBN' WHERE code_iso2 = 'LB'"); //Liban
        db.execSQL("UPDATE pays SET code_iso3 = 'LBR' WHERE code_iso2 = 'LR'"); //Liberia
        db.execSQL("UPDATE pays SET code_iso3 = 'LBY' WHERE code_iso2 = 'LY'"); //Libye
        db.execSQL("UPDATE pays SET code_iso3 = 'LIE' WHERE code_iso2 = 'LI'"); //Liechtenstein
        db.execSQL("UPDATE pays SET code_iso3 = 'LTU' WHERE code_iso2 = 'LT'"); //Lituanie
        db.execSQL("UPDATE pays SET code_iso3 = 'LUX' WHERE code_iso2 = 'LU'"); //Luxembourg
        // 'MO' becomes 'MAC', whose second letter differs from the old value, another pair that
        // cannot be produced by appending a letter.
        db.execSQL("UPDATE pays SET code_iso3 = 'MAC' WHERE code_iso2 = 'MO'"); //Macao
        db.execSQL("UPDATE pays SET code_iso3 = 'MKD' WHERE code_iso2 = 'MK'"); //Macédoine (ex-république yougoslave de)
        db.execSQL("UPDATE pays SET code_iso3 = 'MDG' WHERE code_iso2 = 'MG'"); //Madagascar
        db.execSQL("UPDATE pays SET code_iso3 = 'MYS' WHERE code_iso2 = 'MY'"); //Malaisie
        db.execSQL("UPDATE pays SET code_iso3 = 'MWI' WHERE code_iso2 = 'MW'"); //Malawi
        db.execSQL("UPDATE pays SET code_iso3 = 'MDV' WHERE code_iso2 = 'MV'"); //Maldives
        db.execSQL("UPDATE pays SET code_iso3 = 'MLI' WHERE code_iso2 = 'ML'"); //Mali
        db.execSQL("UPDATE pays SET code_iso3 = 'MLT' WHERE code_iso2 = 'MT'"); //Malte
        db.execSQL("UPDATE pays SET code_iso3 = 'MNP' WHERE code_iso2 = 'MP'"); //Iles Mariannes du Nord
        db.execSQL("UPDATE pays SET code_iso3 = 'MAR' WHERE code_iso2 = 'MA'"); //Maroc
        db.execSQL("UPDATE pays SET code_iso3 = 'MHL' WHERE code_iso2 = 'MH'"); //Iles Marshall
        db.execSQL("UPDATE pays SET code_iso3 = 'MTQ' WHERE code_iso2 = 'MQ'"); //Martinique
        db.execSQL("UPDATE pays SET code_iso3 = 'MUS' WHERE code_iso2 = 'MU'"); //Maurice (Ile)
        db.execSQL("UPDATE pays SET code_iso3 = 'MRT' WHERE code_iso2 = 'MR'"); //Maurétanie
        // 'YT' becomes 'MYT'. The new code begins with a letter absent from the old value, so
        // sorting or grouping by code_iso3 after the migration can place a row elsewhere than
        // sorting by code_iso2 would.
        db.execSQL("UPDATE pays SET code_iso3 = 'MYT' WHERE code_iso2 = 'YT'"); //Mayotte (Ile)
        db.execSQL("UPDATE pays SET code_iso3 = 'MEX' WHERE code_iso2 = 'MX'"); //Mexique
        db.execSQL("UPDATE pays SET code_iso3 = 'FSM' WHERE code_iso2 = 'FM'"); //Micronésie États fédérés de
        db.execSQL("UPDATE pays SET code_iso3 = 'MDA' WHERE code_iso2 = 'MD'"); //Moldo
        db.execSQL("UPDATE pays SET code_iso3 = 'MCO' WHERE code_iso2 = 'MC'"); //Monac
        db.execSQL("UPDATE pays SET code_iso3 = 'MNG' WHERE code_iso2 = 'MN'"); //Mongolie
        db.execSQL("UPDATE pays SET code_iso3 = 'MSR' WHERE code_iso2 = 'MS'"); //Montserrat
        db.execSQL("UPDATE pays SET code_iso3 = 'MOZ' WHERE code_iso2 = 'MZ'"); //Mozamb
        db.execSQL("UPDATE pays SET code_iso3 = 'MMR' WHERE code_iso2 = 'MM'"); //Myanmar
        db.execSQL("UPDATE pays SET code_iso3 = 'NAM' WHERE code_iso2 = 'NA'"); //Namibie
        db.execSQL("UPDATE pays SET code_iso3 = 'NRU' WHERE code_iso2 = 'NR'"); //Nauru
        db.execSQL("UPDATE pays SET code_iso3 = 'NPL' WHERE code_iso2 = 'NP'"); //Nepal
        db.execSQL("UPDATE pays SET code_iso3 = 'NIC' WHERE code_iso2 = 'NI'"); //Nicaragua
        db.execSQL("UPDATE pays SET code_iso3 = 'NER' WHERE code_iso2 = 'NE'"); //Niger
        db.execSQL("UPDATE pays SET code_iso3 = 'NGA' WHERE code_iso2 = 'NG'"); //Nigeria
        db.execSQL("UPDATE pays SET code_iso3 = 'NIU' WHERE code_iso2 = 'NU'"); //Nioue
        db.execSQL("UPDATE pays SET code_iso3 = 'NFK' WHERE code_iso2 = 'NF'"); //Norfolk
        db.execSQL("UPDATE pays SET code_iso3 = 'NOR' WHERE code_iso2 = 'NO'"); //Norvège
        db.execSQL("UPDATE pays SET code_iso3 = 'NCL' WHERE code_iso2 = 'NC'"); //Nouvelle Calédonie
        db.execSQL("UPDATE pays SET code_iso3 = 'NZL' WHERE code_iso2 = 'NZ'"); //Nouvelle zélande
        // 'IO' becomes 'IOT'. Here the old value is a prefix of the new one, as it is for many
        // pairs, yet each pair is still written out like the rest.
        db.execSQL("UPDATE pays SET code_iso3 = 'IOT' WHERE code_iso2 = 'IO'"); //Océan Indien Territoire britannique
        db.execSQL("UPDATE pays SET code_iso3 = 'OMN' WHERE code_iso2 = 'OM'"); //Oman
        db.execSQL("UPDATE pays SET code_iso3 = 'UGA' WHERE code_iso2 = 'UG'"); //Ouganda
        db.execSQL("UPDATE pays SET code_iso3 = 'UZB' WHERE code_iso2 = 'UZ'"); //Oubékistan
        db.execSQL("UPDATE pays SET code_iso3 = 'PAK' WHERE code_iso2 = 'PK'"); //Pakistan
        db.execSQL("UPDATE pays SET code_iso3 = 'PLW' WHERE code_iso2 = 'PW'"); //Palau
        db.execSQL("UPDATE pays SET code_iso3 = 'PSE' WHERE code_iso2 = 'PS'"); //Palestinien
        db.execSQL("UPDATE pays SET code_iso3 = 'PAN' WHERE code_iso2 = 'PA'"); //Panama
        db.execSQL("UPDATE pays SET code_iso3 = 'PNG' WHERE code_iso2 = 'PG'"); //Papouasie Nouvelle Guinée
        db.execSQL("UPDATE pays SET code_iso3 = 'PRY' WHERE code_iso2 = 'PY'"); //Paraguay
        // 'NL' becomes 'NLD'. After this statement, a lookup by the old two-letter value must use
        // code_iso2, since code_iso3 no longer holds it.
        db.execSQL("UPDATE pays SET code_iso3 = 'NLD' WHERE code_iso2 = 'NL'"); //Pays Bas
        db.execSQL("UPDATE pays SET code_iso3 = 'PER' WHERE code_iso2 = 'PE'"); //Pérou
        db.execSQL("UPDATE pays SET code_iso3 = 'PHL' WHERE code_iso2 = 'PH'"); //Philippines
        db.execSQL("UPDATE pays SET code_iso3 = 'PCN' WHERE code_iso2 = 'PN'"); //Pitcairn (Iles)
        db.execSQL("UPDATE pays SET code_iso3 = 'POL' WHERE code_iso2 = 'PL'"); //Pologne
        db.execSQL("UPDATE pays SET code_iso3 = 'PYF' WHERE code_iso2 = 'PF'"); //Polynésie française
        db.execSQL("UPDATE pays SET code_iso3 = 'PRI' WHERE code_iso2 = 'PR'"); //Porto Rico
        db.execSQL("UPDATE pays SET code_iso3 = 'PRT' WHERE code_iso2 = 'PT'"); //Porugal
        db.execSQL("UPDATE pays SET code_iso3 = 'QAT' WHERE code_iso2 = 'QA'"); //Quatar
        db.execSQL("UPDATE pays SET code_iso3 = 'REU' WHERE code_iso2 = 'RE'"); //Réunion (Ile)
        db.execSQL("UPDATE pays SET code_iso3 = 'ROU' WHERE code_iso2 = 'RO'"); //Roumanie
        // 'GB' becomes 'GBR'. New pairs can be added anywhere in this list, because no statement
        // depends on another's result. A new pair whose key is already listed would let the later
        // statement overwrite the earlier one's value.
        db.execSQL("UPDATE pays SET code_iso3 = 'GBR' WHERE code_iso2 = 'GB'"); //Royaume uni
        db.execSQL("UPDATE pays SET code_iso3 = 'RUS' WHERE code_iso2 = 'RU'"); //Russie
        db.execSQL("UPDATE pays SET code_iso3 = 'RWA' WHERE code_iso2 = 'RW'"); //Rwanda
        db.execSQL("UPDATE pays SET code_iso3 = 'ESH' WHERE code_iso2 = 'EH'"); //Sahara Occidental
        db.execSQL("UPDATE pays SET code_iso3 = 'SHN' WHERE code_iso2 = 'SH'"); //Saint Helena
        db.execSQL("UPDATE pays SET code_iso3 = 'LCA' WHERE code_iso2 = 'LC'"); //Saint Lucia
        db.execSQL("UPDATE pays SET code_iso3 = 'KNA' WHERE code_iso2 = 'KN'"); //Saint Kitts et Nevis
        db.execSQL("UPDATE pays SET code_iso3 = 'SMR' WHERE code_iso2 = 'SM'"); //Saint Marin
        // 'PM' becomes 'SPM', another pair whose new code begins with a letter not found at the
        // start of the old one.
        db.execSQL("UPDATE pays SET code_iso3 = 'SPM' WHERE code_iso2 = 'PM'"); //Saint Pierre et Miquetor
        db.execSQL("UPDATE pays SET code_iso3 = 'VCT' WHERE code_iso2 = 'VC'"); //Saint Vincent et les Grenadines
        db.execSQL("UPDATE pays SET code_iso3 = 'SLB' WHERE code_iso2 = 'SB'"); //Salomon, Iles
        db.execSQL("UPDATE pays SET code_iso3 = 'WSM' WHERE code_iso2 = 'WS'"); //Samoa
        db.execSQL("UPDATE pays SET code_iso3 = 'ASM' WHERE code_iso2 = 'AS'"); //Samoa des Amérique par abréviation
        db.execSQL("UPDATE pays SET code_iso3 = 'STP' WHERE code_iso2 = 'ST'"); //Sao Tomé et Principe
        db.execSQL("UPDATE pays SET code_iso3 = 'SEN' WHERE code_iso2 = 'SN'"); //Sénégal
        db.execSQL("UPDATE pays SET code_iso3 = 'SYC' WHERE code_iso2 = 'SC'"); //Seychelles
        db.execSQL("UPDATE pays SET code_iso3 = 'SLE' WHERE code_iso2 = 'SL'"); //Sierra Leone
        db.execSQL("UPDATE pays SET code_iso3 = 'SGP' WHERE code_iso2 = 'SG'"); //Singapour
        db.execSQL("UPDATE pays SET code_iso3 = 'SVK' WHERE code_iso2 = 'SK'"); //Slovaquie
        db.execSQL("UPDATE pays SET code_iso3 = 'SVN' WHERE code_iso2 = 'SI'"); //Slovenie
        db.execSQL("UPDATE pays SET code_iso3 = 'SOM' WHERE code_iso2 = 'SO'"); //Somalie
        db.execSQL("UPDATE pays SET code_iso3 = 'SDN' WHERE code_iso2 = 'SD'"); //Soudon
        db.execSQL("UPDATE pays SET code_iso3 = 'LKA' WHERE code_iso2 = 'LK'"); //Sri Lanka
        db.execSQL("UPDATE pays SET code_iso3 = 'SWE' WHERE code_iso2 = 'SE'"); //Suède
        db.execSQL("UPDATE pays SET code_iso3 = 'CHE' WHERE code_iso2 = 'CH'"); //Suisse
        db.execSQL("UPDATE pays SET code_iso3 = 'SUR' WHERE code_iso2 = 'SR'"); //Suriname
        db.execSQL("UPDATE pays SET code_iso3 = 'SJM' WHERE code_iso2 = 'SJ'"); //Svalbard et Ile Jan Mayen
        db.execSQL("UPDATE pays SET code_iso3 = 'SWZ' WHERE code_iso2 = 'SZ'"); //Swasiland
        db.execSQL("UPDATE pays SET code_iso3 = 'SYR' WHERE code_iso2 = 'SY'"); //Syrie
        db.execSQL("UPDATE pays SET code_iso3 = 'TJK' WHERE code_iso2 = 'TJ'"); //Tadjikistan
        db.execSQL("UPDATE pays SET code_iso3 = 'TWN' WHERE code_iso2 = 'TW'"); //Taiwan
        db.execSQL("UPDATE pays SET code_iso3 = 'TZA' WHERE code_iso2 = 'TZ'"); //Tanzanie
        db.execSQL("UPDATE pays SET code_iso3 = 'TCD' WHERE code_iso2 = 'TD'"); //Tchad
        db.execSQL("UPDATE pays SET code_iso3 = 'CZE' WHERE code_iso2 = 'CZ'"); //Tchèque
        // 'TF' becomes 'ATF'; as with the other shifted pairs, the only link between the two
        // columns for this row is the statement here.
        db.execSQL("UPDATE pays SET code_iso3 = 'ATF' WHERE code_iso2 = 'TF'"); //Territoires fanças de l'tant au Sud
        db.execSQL("UPDATE pays SET code_iso3 = 'THA' WHERE code_iso2 = 'TH'"); //Thailande
        db.execSQL("UPDATE pays SET code_iso3 = 'TGO' WHERE code_iso2 = 'TG'"); //Togo
        db.execSQL("UPDATE pays SET code_iso3 = 'TKL' WHERE code_iso2 = 'TK'"); //Tokelau
        db.execSQL("UPDATE pays SET code_iso3 = 'TON' WHERE code_iso2 = 'TO'"); //Tonga
        db.execSQL("UPDATE pays SET code_iso3 = 'TTO' WHERE code_iso2 = 'TT'"); //Trinité et Tobago
        db.execSQL("UPDATE pays SET code_iso3 = 'TUN' WHERE code_iso2 = 'TN'"); //Tunisie
        db.execSQL("UPDATE pays SET code_iso3 = 'TKM' WHERE code_iso2 = 'TM'"); //Turkménistan
        db.execSQL("UPDATE pays SET code_iso3 = 'TCA' WHERE code_iso2 = 'TC'"); //Turks et Caïcos (Iles)
        db.execSQL("UPDATE pays SET code_iso3 = 'TUR' WHERE code_iso2 = 'TR'"); //Turquie
        db.execSQL("UPDATE pays SET code_iso3 = 'TUV' WHERE code_iso2 = 'TV'"); //Tuvalu
        db.execSQL("UPDATE pays SET code_iso3 = 'UKR' WHERE code_iso2 = 'UA'"); //Ukraine
        db.execSQL("UPDATE pays SET code_iso3 = 'URY' WHERE code_iso2 = 'UY'"); //Uruguay
        db.execSQL("UPDATE pays SET code_iso3 = 'VUT' WHERE code_iso2 = 'VU'"); //Vanuatu
        db.execSQL("UPDATE pays SET code_iso3 = 'VAT' WHERE code_iso2 = 'VA'"); //Vatican (Etat)
        db.execSQL("UPDATE pays SET code_iso3 = 'VEN' WHERE code_iso2 = 'VE'"); //Vénéçuela
        db.execSQL("UPDATE pays SET code_iso3 = 'VNM' WHERE code_iso2 = 'VN'"); //Viet Nam
        db.execSQL("UPDATE pays SET code_iso3 = 'WLF' WHERE code_iso2 = 'WF'"); //Wallis et Futuna
        db.execSQL("UPDATE pays SET code_iso3 = 'YEM' WHERE code_iso2 = 'YE'"); //Yémen
        db.execSQL("UPDATE pays SET code_iso3 = 'ZMB' WHERE code_iso2 = 'ZM'"); //Zambie
        db.execSQL("UPDATE pays SET code_iso3 = 'ZWE' WHERE code_iso2 = 'ZW'"); //Zimbabwe
        // The statements from here to the end sit outside the run ordered by the French names in
        // the trailing comments. Each one matches only its own key, so its position changes
        // nothing.
        db.execSQL("UPDATE pays SET code_iso3 = 'SRB' WHERE code_iso2 = 'RS'"); //Serbie
        db.execSQL("UPDATE pays SET code_iso3 = 'MAF' WHERE code_iso2 = 'MF'"); //Saît Martin
        db.execSQL("UPDATE pays SET code_iso3 = 'BLM' WHERE code_iso2 = 'BL'"); //Saint Barthelémy
        db.execSQL("UPDATE pays SET code_iso3 = 'SXM' WHERE code_iso2 = 'SX'"); //Saît Martin (partie hollandaise)
        db.execSQL("UPDATE pays SET code_iso3 = 'MNE' WHERE code_iso2 = 'ME'"); //Montenégro
        db.execSQL("UPDATE pays SET code_iso3 = 'ALA' WHERE code_iso2 = 'AX'"); //Ile Aland
        // 'BQ' becomes 'BES'; only rows whose saved code is exactly 'BQ' are touched.
        db.execSQL("UPDATE pays SET code_iso3 = 'BES' WHERE code_iso2 = 'BQ'"); //Caribbean Netherlands (Bonaire, Sint Eustatiu et Saba)
        db.execSQL("UPDATE pays SET code_iso3 = 'GGY' WHERE code_iso2 = 'GG'"); //Guernesey
        db.execSQL("UPDATE pays SET code_iso3 = 'IMN' WHERE code_iso2 = 'IM'"); //Isle of Man
        db.execSQL("UPDATE pays SET code_iso3 = 'JEY' WHERE code_iso2 = 'JE'"); //Jersey
        // 'SS' becomes 'SSD', distinct from the 'SDN' given to 'SD' above.
        db.execSQL("UPDATE pays SET code_iso3 = 'SSD' WHERE code_iso2 = 'SS'"); //Sud-Soudon
        // This is the last rewrite. When it returns, every row whose saved code appears in the
        // list carries a three-letter code_iso3. code_iso2 still holds the two-letter value copied
        // at the start, so both forms stay available to readers of the table.
        db.execSQL("UPDATE pays SET code_iso3 = 'TLS' WHERE code_iso2 = 'TL'"); //Timor-Leste (Timor Oriental)

    }

}
