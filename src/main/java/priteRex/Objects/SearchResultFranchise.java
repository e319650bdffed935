/*
 * Holds one franchise from the search results as a plain bean with a getter and setter per field.
 * The fields cover ids, title, description, logo, investment range, pick and availability flags,
 * unit counts by year, fees, royalty terms, categories and charts. Except for isChecked, every
 * value is a String, numbers included, so callers parse them as needed and unset fields read as
 * null. My List rows and smart picks extend this class, so a change to a field here reaches both.
 */
package priteRex.Objects;

/**
 * A franchise as the search results list it, with the figures its row and profile show. My List
 * and the smart picks extend it.
 */
public class SearchResultFranchise {
    /**
     * The only boolean field. It starts as false rather than null and holds the row's selection
     * state.
     */
    private boolean isChecked;
    /**
     * id and fId have separate setters, and the class never copies one into the other.
     */
    private String id;
    private String fId;
    private String fTitle;
    private String fDesc;
    private String fLogo;
    /**
     * The investment bounds are strings, so compare them only after parsing. As text, "100000"
     * sorts before "50000" because '1' comes before '5'.
     */
    private String fMinInvestment;
    private String fMaxInvestment;
    /**
     * smartPick is text rather than a boolean, so a check on it must compare strings.
     */
    private String smartPick;
    private String isAvailable;
    private String established;
    private String franchising_since;
    /**
     * Each reporting year has its own field. Adding a year means adding a new field and its
     * accessor pair.
     */
    private String units_2009;
    private String units_2010;
    private String units_2011;
    private String units_2012;
    private String units_2013;
    /**
     * Company-owned counts exist only for two years, next to companyUnits, which carries no year.
     */
    private String coUnits_2012;
    private String coUnits_2013;
    private String companyUnits;
    private String franchise_fees;
    /**
     * Low, high and measure describe the royalty in parts, while royaltyAmount holds a separate
     * single string. Setting one does not update the others.
     */
    private String royalty_low;
    private String royalty_high;
    private String royalty_measure;
    private String agreement_term;
    private String royaltyAmount;
    /**
     * categories and charts are stored as single strings, and nothing in this class splits or
     * parses them.
     */
    private String categories;
    private String charts;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getfTitle() {
        return fTitle;
    }

    public void setfTitle(String fTitle) {
        this.fTitle = fTitle;
    }

    public String getfDesc() {
        return fDesc;
    }

    public void setfDesc(String fDesc) {
        this.fDesc = fDesc;
    }

    public String getfLogo() {
        return fLogo;
    }

    public void setfLogo(String fLogo) {
        this.fLogo = fLogo;
    }

    public String getfMinInvestment() {
        return fMinInvestment;
    }

    public void setfMinInvestment(String fMinInvestment) {
        this.fMinInvestment = fMinInvestment;
    }

    public String getfMaxInvestment() {
        return fMaxInvestment;
    }

    public void setfMaxInvestment(String fMaxInvestment) {
        this.fMaxInvestment = fMaxInvestment;
    }

    public String getSmartPick() {
        return smartPick;
    }

    public void setSmartPick(String smartPick) {
        this.smartPick = smartPick;
    }

    /**
     * Values set here are stored as given, with no check against a fixed set of values.
     */
    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getEstablished() {
        return established;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public String getFranchising_since() {
        return franchising_since;
    }

    public void setFranchising_since(String franchising_since) {
        this.franchising_since = franchising_since;
    }

    public String getUnits_2009() {
        return units_2009;
    }

    public void setUnits_2009(String units_2009) {
        this.units_2009 = units_2009;
    }

    public String getUnits_2010() {
        return units_2010;
    }

    public void setUnits_2010(String units_2010) {
        this.units_2010 = units_2010;
    }

    public String getUnits_2011() {
        return units_2011;
    }

    public void setUnits_2011(String units_2011) {
        this.units_2011 = units_2011;
    }

    public String getUnits_2012() {
        return units_2012;
    }

    public void setUnits_2012(String units_2012) {
        this.units_2012 = units_2012;
    }

    public String getUnits_2013() {
        return units_2013;
    }

    public void setUnits_2013(String units_2013) {
        this.units_2013 = units_2013;
    }

    public String getCoUnits_2012() {
        return coUnits_2012;
    }

    public void setCoUnits_2012(String coUnits_2012) {
        this.coUnits_2012 = coUnits_2012;
    }

    public String getCoUnits_2013() {
        return coUnits_2013;
    }

    public void setCoUnits_2013(String coUnits_2013) {
        this.coUnits_2013 = coUnits_2013;
    }

    public String getCompanyUnits() {
        return companyUnits;
    }

    public void setCompanyUnits(String companyUnits) {
        this.companyUnits = companyUnits;
    }

    public String getFranchise_fees() {
        return franchise_fees;
    }

    public void setFranchise_fees(String franchise_fees) {
        this.franchise_fees = franchise_fees;
    }

    public String getRoyalty_low() {
        return royalty_low;
    }

    public void setRoyalty_low(String royalty_low) {
        this.royalty_low = royalty_low;
    }

    public String getRoyalty_high() {
        return royalty_high;
    }

    public void setRoyalty_high(String royalty_high) {
        this.royalty_high = royalty_high;
    }

    public String getRoyalty_measure() {
        return royalty_measure;
    }

    public void setRoyalty_measure(String royalty_measure) {
        this.royalty_measure = royalty_measure;
    }

    public String getAgreement_term() {
        return agreement_term;
    }

    public void setAgreement_term(String agreement_term) {
        this.agreement_term = agreement_term;
    }

    public String getRoyaltyAmount() {
        return royaltyAmount;
    }

    public void setRoyaltyAmount(String royaltyAmount) {
        this.royaltyAmount = royaltyAmount;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getCharts() {
        return charts;
    }

    public void setCharts(String charts) {
        this.charts = charts;
    }
}
