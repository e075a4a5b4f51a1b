package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.json.JsonBuilder;
import com.alnolix.fr.jc3api.json.JsonDigitalEntryCodeSettings;
import com.alnolix.fr.jc3api.json.JsonDigitalEntryPhoneNumberSettings;
import com.alnolix.fr.jc3api.json.JsonDigitalEntrySettings;
import com.alnolix.fr.jc3api.json.JsonEnums;
import com.alnolix.fr.jc3api.json.JsonFeedbackSettings;
import com.alnolix.fr.jc3api.json.JsonGetOptionsSettings;
import com.alnolix.fr.jc3api.json.JsonInfoCheckBoxDocument;
import com.alnolix.fr.jc3api.json.JsonInfoCheckBoxSettings;
import com.alnolix.fr.jc3api.json.JsonOperationResult;
import com.alnolix.fr.jc3api.json.JsonOperationResultDigitalEntry;
import com.alnolix.fr.jc3api.json.JsonOperationResultFeedback;
import com.alnolix.fr.jc3api.json.JsonOperationResultGetOptions;
import com.alnolix.fr.jc3api.json.JsonOperationResultInfoCheckBox;
import com.alnolix.fr.jc3api.json.JsonParser;
import com.alnolix.fr.jc3api.json.JsonResponse;
import com.alnolix.fr.jc3api.json.JsonResponseDigitalEntry;
import com.alnolix.fr.jc3api.json.JsonResponseError;
import com.alnolix.fr.jc3api.json.JsonResponseFeedback;
import com.alnolix.fr.jc3api.json.JsonResponseGetOptions;
import com.alnolix.fr.jc3api.json.JsonResponseInfoCheckBox;
import com.alnolix.fr.jc3api.json.JsonSignBoxSettings;
import com.alnolix.fr.jc3api.json.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class JC3ApiInterface
implements JC3ApiConstants, JC3ApiInterfaceLite
{
    //
    // Interface definition & Data Members
    //

    protected Logger logger_;

    // -------------------------------------------------------------------------

    /*
      Get terminal settings request for the operation matching the given option
    */

    public JC3ApiC3Rspn processC3GetTerminalSettings(String cTender_, String cOpt_)
    {
        // The option code is matched in this listed order and the first operation whose option
        // equals cOpt_ wins. Only the operations listed here can be reached from an option string.
        for (C3Operations C3Operation_ : new C3Operations[] {C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ALL,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TERMINAL, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_AXIS, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ECR,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_CHEQUE,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TMS, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ADS,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_C3CONFIG,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TPVNUMBER})
        {
            // equals is called on the operation's option, so a null cOpt_ matches nothing and
            // falls through to the error below instead of throwing.
            if (C3Operation_.getOption().equals(cOpt_))
                return processC3GetTerminalSettings(cTender_, C3Operation_);
        }
        logger_.warn("Get Terminal Settings with cOption `" + cOpt_ + "' not supported");

        return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }

    // -------------------------------------------------------------------------

    /*
      Execute JSON command loaded from file

      - Load JSON command from file
      - Build & process C3 command using api: buildC3CmdeJson()
      if no error then
      - Check response
      - Save response JSON payload into file named after the command file with suffix ".rspn"
      end
    */
    public JC3ApiC3Rspn processC3CmdeJson(String cTender_, File jsonFile)
    {
        JC3ApiC3Rspn c3Rspn      = null;
        Writer       fileWriter  = null;

        /*
          Load C3 command
         */
        if (jsonFile == null || !jsonFile.exists()) {
            logger_.error("JSON file not available !");
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
        }
        try {
            logger_.info("Loading C3 JSON command `" + jsonFile.getPath() + "' ...\t");

            String jsonPayload = JC3ApiUtils.bytes2String(ByteBuffer.createFromFile(jsonFile.getPath()).getArray());

            // Invalid JSON returns null rather than an error response, so callers must handle a
            // null result here.
            if (!JsonParser.checkJsonString(jsonPayload, logger_))
                return null;

            // The file contents are sent as they are. Only the tender and the payload go into the
            // command, with no session.
            c3Rspn = processC3Cmde(buildC3CmdeJson(cTender_, null, jsonPayload));

            // No C3 error? => save Json to file
            if (c3Rspn != null) {
                // The response file is written only when the command reported no C3 error and
                // carried a JSON payload. On failure no file is created, and an older ".rspn" file
                // is left as it was.
                if ((c3Rspn.getcC3ErrorInt() == 0) && (c3Rspn.getJson() != null)) {

                    // The result of this check is ignored. Only its logging matters, and the
                    // response is saved even when it is not valid JSON.
                    JsonParser.checkJsonString(c3Rspn.getJson(), logger_);

                    // Get path for Json file
                    String jsonRespPath = jsonFile.getPath() + ".rspn";

                    // The ".rspn" file is written next to the command file in CHARSET_JC3API and
                    // overwrites an existing file of the same name.
                    fileWriter = new OutputStreamWriter(new FileOutputStream(jsonRespPath), CHARSET_JC3API);

                    fileWriter.write(c3Rspn.getJson());

                    logger_.info("C3 JSON response saved to `" + jsonRespPath + "'");
                }
            }
        } catch (IOException e) {
            // Read and write errors are logged only. The method then returns whatever response it
            // already had, possibly null, and does not return an error response.
            logger_.warn("JSON file IOException : " + e);
        } finally {
            // The writer is closed in finally so the file handle is released even if the write
            // fails. A failure while closing is ignored.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {}
            }
        }
        return c3Rspn;
    }

    // -------------------------------------------------------------------------
    /*
      Sign Box
    */

    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3SignBox(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonSignBoxSettings signBoxSettings_)
    {
        String jsonCmde = new JsonBuilder(logger_).buildJsonCommandSignBox(nTimeOutSec_, bBlockingOp_, signBoxSettings_);

        return processC3Cmde(buildC3CmdeJson(cSessionId_, null, jsonCmde));
    }

    // -------------------------------------------------------------------------
    /*
      Info Check Box
    */

    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3InfoCheckBox(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonInfoCheckBoxSettings infoCheckBoxSettings_, JsonInfoCheckBoxDocument infoCheckBoxDocument_, JsonOperationResultInfoCheckBox[] infoCheckBoxResult_)
    {
        JC3ApiC3Rspn response = null;

        // The single result slot is required. It is cleared before the command is sent, so a null
        // slot afterwards means no usable INFO_CHECK_BOX result.
        if ((infoCheckBoxResult_ != null) && (infoCheckBoxResult_.length == 1)) {

            infoCheckBoxResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandInfoCheckBox(nTimeOutSec_, bBlockingOp_, infoCheckBoxSettings_, infoCheckBoxDocument_);

            response = processC3Cmde(buildC3CmdeJson(cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        // Names are enum constants, so == is exact. The instanceof guard keeps the
                        // cast from failing if the name and the concrete response class disagree.
                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error("Info Check Box operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.INFO_CHECK_BOX) &&
                                 (operationResponse instanceof JsonResponseInfoCheckBox))
                        {
                            infoCheckBoxResult_[0] = (JsonOperationResultInfoCheckBox) ((JsonResponseInfoCheckBox) operationResponse).getOperationResult();

                            if (infoCheckBoxResult_[0] != null) {
                                if (infoCheckBoxResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn("Info Check Box operation failed");
                                if (infoCheckBoxResult_[0].getStatusInfo() != null)
                                    logger_.warn("Info Check Box Status Info : " + infoCheckBoxResult_[0].getStatusInfo());
                                // The condition flags are logged only on SUCCESS. On any other
                                // status they are not meaningful to report.
                                if (infoCheckBoxResult_[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS) {
                                    boolean bMainCond = infoCheckBoxResult_[0].getMainCondition();
                                    boolean bSecondaryCond = infoCheckBoxResult_[0].getSecondaryCondition();
                                    logger_.info(String.format("Info Check Box : main condition : %b, secondary condition : %b", bMainCond, bSecondaryCond));
                                }
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse Info Check Box JSON response");
                }
            }
        }
        else {
            logger_.error("Invalid Info Check Box result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Get Options
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3GetOptions(String cSessionId_, JsonGetOptionsSettings getOptionSettings_, JsonOperationResultGetOptions[] getOptionsResult_)
    {
        JC3ApiC3Rspn response = null;

        // Results come back through a caller-supplied array of exactly one slot. Any other length
        // is rejected as a missing parameter.
        if ((getOptionsResult_ != null) && (getOptionsResult_.length == 1)) {
            if ((getOptionSettings_ != null) && (getOptionSettings_.getApp() != null)) {
                // The application must map to a tender type through its serialized name. The
                // command is sent under that tender type, and an application with no match is
                // rejected before anything is sent.
                final C3TenderTypes tenderType = C3TenderTypes.findTrigram(JsonUtils.getSerializedName(getOptionSettings_.getApp()));
                if (tenderType != null) {
                    // Cleared before sending so that on any failure after this point the caller
                    // finds null, not a stale result from an earlier call.
                    getOptionsResult_[0] = null;

                    String jsonCmde = new JsonBuilder(logger_).buildJsonCommandGetOptions(getOptionSettings_);

                    response = processC3Cmde(buildC3CmdeJson(tenderType.getTenderType(), cSessionId_, null, jsonCmde));

                    if (response != null)
                    {
                        if ((response.getcC3ErrorInt() == 0) &&
                            (response.getJson() != null))
                        {
                            final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                            if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                                if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                                    (operationResponse instanceof JsonResponseError))
                                {
                                    JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                                    if (operationResult != null && operationResult.getStatusInfo() != null)
                                        logger_.error("Get Options operation failed : " + operationResult.getStatusInfo());
                                }
                                else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.GET_OPTIONS) &&
                                         (operationResponse instanceof JsonResponseGetOptions))
                                {
                                    // Set only when the reply is a GET_OPTIONS response. An ERROR
                                    // reply or an unexpected reply leaves the slot null while the
                                    // C3 response still carries error 0, so callers must check the
                                    // slot as well as the error code.
                                    getOptionsResult_[0] = (JsonOperationResultGetOptions) ((JsonResponseGetOptions) operationResponse).getOperationResult();

                                    if (getOptionsResult_[0] != null) {
                                        if (getOptionsResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                            logger_.warn("Get Options operation failed");
                                        if (getOptionsResult_[0].getStatusInfo() != null)
                                            logger_.warn("Get Options Status Info : " + getOptionsResult_[0].getStatusInfo());
                                    }
                                }
                                else {
                                    logger_.error("Unexpected JSON response received");
                                }
                            }
                            else logger_.error("Failed to parse Get Options JSON response");
                        }
                    }
                }
                else {
                    logger_.error("Failed to find a tender type matching with application");
                    response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
                }
            }
            else {
                logger_.error("Missing Get Options Application trigram");
                response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
            }
        }
        else {
            logger_.error("Invalid Get Options result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Get All Options
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3GetAllOptions(String cSessionId_,
                                               JsonGetOptionsSettings getOptionSettings_,
                                               List<JsonOperationResultGetOptions.Option> getOptionsResult_)
    {
        JC3ApiC3Rspn response = null;

        // The result list must be supplied and empty. Options are appended to it across pages, so
        // leftover entries would be mixed with the new ones.
        if ((getOptionsResult_ != null) && (getOptionsResult_.size() <= 0)) {
            if ((getOptionSettings_ != null) && (getOptionSettings_.getApp() != null)) {
                int nOptIdx = 1;
                // A page size below 1 is replaced by a default: 10 with long descriptions, 20
                // otherwise. This also keeps the modulo test below from dividing by zero. Note
                // that this changes the caller's settings object, as does the first index set on
                // each page.
                if (getOptionSettings_.getNbOfOptions() < 1)
                    getOptionSettings_.setNbOfOptions(getOptionSettings_.isLongDescription() ? 10 : 20);

                // A one-slot holder reused for every page. processC3GetOptions clears it before
                // each request, so a failed page never shows the previous page's result.
                JsonOperationResultGetOptions[] getOptionsResult = new JsonOperationResultGetOptions[1];
                boolean bNextPage = true;
                boolean bSuccess;

                // Fetch the options page by page until a page is not full
                do
                {
                    getOptionSettings_.setFirstOptionIndex(nOptIdx);

                    response = processC3GetOptions(cSessionId_, getOptionSettings_, getOptionsResult);

                    // Success covers two cases: a well-formed SUCCESS page for the requested
                    // application, or a FAILED page whose status info is exactly "No Data Found".
                    // The second case lets an empty application, or a page past the last option,
                    // count as a normal end.
                    bSuccess = ((response != null) && (response.getcC3ErrorInt() == 0) &&
                                (getOptionsResult[0] != null) &&
                                ((getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS &&
                                  (getOptionsResult[0].getApp() == getOptionSettings_.getApp()) &&
                                  (getOptionsResult[0].getOptions() != null)) ||
                                 (getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.FAILED &&
                                  (getOptionsResult[0].getStatusInfo() != null && getOptionsResult[0].getStatusInfo().equals("No Data Found")))));

                    // Paging goes on only for a SUCCESS page with options for the same
                    // application. A FAILED "No Data Found" page sets bSuccess, but it stops the
                    // loop and adds nothing.
                    if (!((response != null) && (response.getcC3ErrorInt() == 0) &&
                          (getOptionsResult[0] != null) &&
                          (getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS) &&
                          (getOptionsResult[0].getApp() == getOptionSettings_.getApp()) &&
                          (getOptionsResult[0].getOptions() != null)))
                        bNextPage = false;

                    if (bNextPage)
                    {
                        // Starts at the page's first index, so an empty page leaves nCurOpt at
                        // nOptIdx. With nOptIdx 1 and size 20, 1 % 20 != 0 ends paging.
                        int nCurOpt = nOptIdx;

                        for ( JsonOperationResultGetOptions.Option option : getOptionsResult[0].getOptions()) {
                            getOptionsResult_.add(option);
                            if (option.getIndex() > nCurOpt)
                                nCurOpt = option.getIndex();
                        }
                        // Paging rule: a page counts as full only when the highest option index
                        // seen is a multiple of the page size. With 20 per page, indexes 1..20 end
                        // at 20, so fetch again from 21; ending at 37 means a short page and the
                        // loop stops. Any index gap can end paging early or late.
                        if (nCurOpt % getOptionSettings_.getNbOfOptions() != 0)
                            bNextPage = false;
                        else
                            nOptIdx = nCurOpt + 1;
                    }
                } while (bNextPage);

                // The per-page response is replaced by a bare one on success, so callers see error
                // 0 even when the last page reported "No Data Found". It is also replaced when no
                // response came back at all, with 311 as the error. Any other failure returns the
                // last page's response unchanged.
                if (bSuccess || response == null) {
                    response = new JC3ApiC3Rspn();
                    response.setcC3ErrorInt(bSuccess ? 0 : 311);
                }
                logger_.info("Returning " + getOptionsResult_.size() + " payment options");
            }
            else {
                logger_.error("Missing Get All Options Application trigram");
                response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
            }
        }
        else {
            logger_.error("Invalid Get All Options result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntry(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntrySettings digitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        JC3ApiC3Rspn response = null;

        if ((digitalEntryResult_ != null) && (digitalEntryResult_.length == 1)) {

            digitalEntryResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandDigitalEntry(nTimeOutSec_, bBlockingOp_, digitalEntrySettings_);

            // Digital entry and feedback are always sent under the CII tender type, not the tender
            // of the session.
            response = processC3Cmde(buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error(digitalEntrySettings_.getOperationName() + " operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.DIGITAL_ENTRY) &&
                                 (operationResponse instanceof JsonResponseDigitalEntry))
                        {
                            digitalEntryResult_[0] = (JsonOperationResultDigitalEntry) ((JsonResponseDigitalEntry) operationResponse).getOperationResult();

                            if (digitalEntryResult_[0] != null) {
                                if (digitalEntryResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn(digitalEntrySettings_.getOperationName() + " operation failed");
                                if (digitalEntryResult_[0].getStatusInfo() != null)
                                    logger_.warn(digitalEntrySettings_.getOperationName() + " Status Info : " + digitalEntryResult_[0].getStatusInfo());
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse " + digitalEntrySettings_.getOperationName() + " JSON response");
                }
            }
        }
        else {
            // Here too the operation name comes from the settings, so a null settings object
            // together with a bad result array throws instead of returning the error response.
            logger_.error("Invalid " + digitalEntrySettings_.getOperationName() + " result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry Code
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntryCode(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntryCodeSettings codeDigitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        // Code entry and phone-number entry differ only in their settings subtype. Both are sent
        // as the same DIGITAL_ENTRY command.
        return processC3DigitalEntry(cSessionId_, nTimeOutSec_, bBlockingOp_, codeDigitalEntrySettings_, digitalEntryResult_);
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry Phone Number
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntryPhoneNumber(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntryPhoneNumberSettings phoneNumbersDigitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        return processC3DigitalEntry(cSessionId_, nTimeOutSec_, bBlockingOp_, phoneNumbersDigitalEntrySettings_, digitalEntryResult_);
    }

    // -------------------------------------------------------------------------
    /*
      Feedback
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3Feedback(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonFeedbackSettings feedbackSettings_, JsonOperationResultFeedback[] feedbackResult_)
    {
        JC3ApiC3Rspn response = null;

        if ((feedbackResult_ != null) && (feedbackResult_.length == 1)) {

            // Same contract as the other operations: one slot, cleared first, filled only by a
            // FEEDBACK reply.
            feedbackResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandFeedback(nTimeOutSec_, bBlockingOp_, feedbackSettings_);

            response = processC3Cmde(buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error("Feedback operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.FEEDBACK) &&
                                 (operationResponse instanceof JsonResponseFeedback))
                        {
                            feedbackResult_[0] = (JsonOperationResultFeedback) ((JsonResponseFeedback) operationResponse).getOperationResult();

                            if (feedbackResult_[0] != null) {
                                if (feedbackResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn("Feedback operation failed");
                                if (feedbackResult_[0].getStatusInfo() != null)
                                    logger_.warn("Feedback Status Info : " + feedbackResult_[0].getStatusInfo());
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse Feedback JSON response");
                }
            }
        }
        else {
            logger_.error("Invalid Feedback result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }
}
